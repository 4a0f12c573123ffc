/*
 * Lists score rows like MissingScoreAdapter but with two values per row: secondaryProgresses is
 * the score, drawn as the bar's secondary progress, and the optional progresses list adds a thumb
 * at a primary position. An optional toastMessages list makes the info icon show the row's message
 * as a toast. A zero score is swapped for a zero-score layout when AppConfig asks for the no-score
 * wording, and the missing-score icon opens an explanatory dialog.
 */
package com.melriro.telematics.view.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.screens.ConfirmDialogBuilder;

import java.util.List;

public class ScoreProgressAdapter extends RecyclerView.Adapter<ScoreProgressAdapter.ScoreViewHolder> {
    Context context;
    List<String> titles;
    List<Integer> progresses;
    List<Integer> secondaryProgresses;
    List<String> toastMessages;

    /**
     * Note the parameter order: secondaryProgresses comes before progresses, unlike the field
     * order, and swapping them changes which list drives the score.
     */
    public ScoreProgressAdapter(Context context, List<String> titles, List<Integer> secondaryProgresses, List<Integer> progresses, List<String> toastMessages) {
        this.context = context;
        this.titles = titles;
        this.secondaryProgresses = secondaryProgresses;
        this.toastMessages = toastMessages;
        this.progresses = progresses;
    }


    private void showMissingScoreExplanation(Context context) {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(context);
        dialogBuilder.setTitleRes(StringResourceIds.score_not_available);
        dialogBuilder.setMessageRes(StringResourceIds.missing_score_explanation);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOkButton();
        dialogBuilder.show();
    }

    @Override
    public void onBindViewHolder(final ScoreViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        // Entries must be non-null; they are unboxed here and in the zero check below.
        holder.progressBar.setSecondaryProgress(secondaryProgresses.get(position));
        if (toastMessages != null) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is taken at the row's current adapter position when tapped, so
                    // toastMessages must line up with titles.
                    Toast.makeText(context, toastMessages.get(holder.getAdapterPosition()), Toast.LENGTH_LONG).show();
                }
            });
        }
        // With progresses, the thumb marks the primary value over the secondary score; without it
        // the thumb is removed, so the bar shows only the score.
        if (progresses != null) {
            holder.progressBar.setThumb(context.getResources().getDrawable(DrawableResources.custom_thumb_secondary));
            holder.progressBar.setProgress(progresses.get(position));
        } else {
            holder.progressBar.setThumb(null);
        }

        Boolean isShowNoScoreWording = AppConfig.getInstance(context).isNoScoreWordingShown();

        // Example with the wording on: secondaryProgresses [0, 75] hides row 0's bar and shows its
        // zero-score layout, while row 1 shows the bar; the icon stays visible either way.
        if (secondaryProgresses.get(position) == 0 && isShowNoScoreWording) {
            holder.progressBar.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.zeroScoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.zeroScoreLayout.setVisibility(View.GONE);
        }

        // Set again on each bind, so a recycled row never keeps an earlier row's listener.
        holder.missingScoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMissingScoreExplanation(context);
            }
        });
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_score_progress, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count comes from titles but is zero whenever secondaryProgresses is null, so titles
        // must be non-null when secondaryProgresses is set.
        return secondaryProgresses != null ? titles.size() : 0;
    }

    /**
     * Finds the row's views once, at creation.
     */
    class ScoreViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        SeekBar progressBar;
        RelativeLayout zeroScoreLayout;
        ImageView missingScoreIcon;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(ViewIds.title);
            icon = (ImageView) itemView.findViewById(ViewIds.icon);
            progressBar = (SeekBar) itemView.findViewById(ViewIds.progress_bar);
            zeroScoreLayout = (RelativeLayout) itemView.findViewById(ViewIds.zeroScoreLayout);
            RelativeLayout scoreLayout = (RelativeLayout) itemView.findViewById(ViewIds.scoreLayout);
            missingScoreIcon = (ImageView) itemView.findViewById(ViewIds.logbook_item_score_wtw_img_missing_score);
        }
    }
}
