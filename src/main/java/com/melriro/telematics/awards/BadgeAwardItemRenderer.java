/*
 * Renders one awards-list row that shows the medal for a badge's tier with a message, choosing
 * between finished and unfinished policy-year wording. The constructor stores the Context and gets
 * a LayoutInflater from it. getView uses that Context and inflater for every resource lookup and
 * inflation, rather than the layoutInflater and contentView arguments it is handed. A null badge
 * yields the header with icon and text hidden. An unfinished year also makes the whole row
 * tappable.
 */
package com.melriro.telematics.awards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.badges.Badge;

public class BadgeAwardItemRenderer implements AwardsListAdapter.Item {

    private Context context;
    private LayoutInflater inflater;
    private Badge badge;
    /**
     * Selects the closed-year wording and also decides whether the row gets a click listener.
     */
    private boolean finished;

    public BadgeAwardItemRenderer(Context context, Badge badge, boolean finished) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.badge = badge;
        this.finished = finished;
    }

    /**
     * Reports LIST_ITEM, so the adapter treats this header-style row like any other list row.
     */
    @Override
    public AwardsListAdapter.ItemType getItemType() {
        return AwardsListAdapter.ItemType.LIST_ITEM;
    }

    @Override
    public View getView(Resources resources, LayoutInflater layoutInflater, int position, View contentView, ViewGroup parent) {
        // A fresh header is inflated on every call instead of recycling contentView. With a null
        // parent, the root's layout_ attributes from XML are not applied.
        View headerView = inflater.inflate(LayoutRes.award_year_badge_header, null);
        ImageView badgeIcon = (ImageView) headerView.findViewById(ViewIds.award_badge);
        TextView badgeDetails = (TextView) headerView.findViewById(ViewIds.award_badge_details);
        if (badge != null) {
            // The tier comes from the badge's numeric level. GOLD, SILVER and BRONZE each get
            // their medal drawable. For a finished year they share one message, formatted with the
            // tier's localized name, e.g. the gold string substituted into its format specifier.
            Badge.Tier tier = Badge.Tier.fromValue(badge.getLevel());
            switch (tier) {
                case GOLD:
                    badgeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableResources.gold_chart_reward_medal));
                    if (finished) {
                        badgeDetails.setText(String.format(context.getString(StringResourceIds.finished_policy_year_message_for_chart), context.getResources().getString(StringResourceIds.gold)));
                    } else {
                        badgeDetails.setText(context.getString(StringResourceIds.unfinished_policy_year_message_for_chart_gold));
                    }
                    break;
                case SILVER:
                    badgeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableResources.silver_chart_reward_medal));
                    if (finished) {
                        badgeDetails.setText(String.format(context.getString(StringResourceIds.finished_policy_year_message_for_chart), context.getResources().getString(StringResourceIds.silver)));
                    } else {
                        badgeDetails.setText(context.getString(StringResourceIds.unfinished_policy_year_message_for_chart_silver));
                    }
                    break;
                case BRONZE:
                    badgeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableResources.bronze_chart_reward_medal));
                    if (finished) {
                        badgeDetails.setText(String.format(context.getString(StringResourceIds.finished_policy_year_message_for_chart), context.getResources().getString(StringResourceIds.bronze)));
                    } else {
                        badgeDetails.setText(context.getString(StringResourceIds.unfinished_policy_year_message_for_chart_bronze));
                    }
                    break;
                // NEUTRAL shares the neutral medal and the non-medal messages with the default
                // branch, and both set those messages directly without formatting.
                case NEUTRAL:
                    badgeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableResources.neutral_chart_reward_medal));
                    if (finished) {
                        badgeDetails.setText(context.getString(StringResourceIds.finished_policy_year_message_for_chart_non_medal));
                    } else {
                        badgeDetails.setText(context.getString(StringResourceIds.unfinished_policy_year_message_for_chart_non_medal));
                    }
                    break;
                default:
                    badgeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableResources.neutral_chart_reward_medal));
                    if (finished) {
                        badgeDetails.setText(context.getString(StringResourceIds.finished_policy_year_message_for_chart_non_medal));
                    } else {
                        badgeDetails.setText(context.getString(StringResourceIds.unfinished_policy_year_message_for_chart_non_medal));
                    }
                    break;
            }
            // Visibility is set explicitly in both branches, so the result doesn't depend on the
            // layout's default visibility.
            badgeIcon.setVisibility(View.VISIBLE);
            badgeDetails.setVisibility(View.VISIBLE);
            // While the year runs, a tap shows how to achieve the award, with the same message.
            if (!finished) {
                // The text is captured here, after the switch has set it, so a tap passes exactly
                // the message the row displays.
                final String message = badgeDetails.getText().toString();
                headerView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, HowToAchieveAwardActivity.class);
                    intent.putExtra("message", message);
                    // NEW_TASK lets startActivity succeed when the stored Context is not an
                    // Activity, such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                });
            }
        } else {
            // Without a badge the header is still returned, but it shows neither icon nor text and
            // gets no click listener.
            badgeIcon.setVisibility(View.GONE);
            badgeDetails.setVisibility(View.GONE);
        }
        return headerView;
    }
}
