/*
 * Defines a card that asks whether the user likes the app and, depending on the answer, opens a
 * rating or feedback dialog. The card's visibility comes from a snooze time stored in preferences:
 * -1 means never show again, a time in millis means show from then on, and a missing value reads
 * as -2, so the card shows. Each dialog choice writes a new snooze time through scheduleRating and
 * hides the card for the current session.
 */
package com.melriro.telematics.setup.m;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.FeedbackEmailSender;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.setup.k.SetupCard;
import com.melriro.telematics.setup.l.SetupCardItem;
import com.melriro.utility.android.PreferenceHelper;

import java.util.Calendar;

public class RatingCard extends SetupCard {

    public RatingCard() {
        super(DrawableResources.ic_rating_419946_black_24dp,
                StringResourceIds.ra_card_message,
                0,
                0,
                0,
                StringResourceIds.no,
                StringResourceIds.yes,
                0);
    }

    public static class RatingCardEntry extends SetupCardItem {

        public RatingCardEntry(Context context) {
            super(4, 11, new RatingCard());


            // "No" Option
            setActionListener(0, view -> showRatingDialog(context, false));

            // "Yes" Option
            setActionListener(1, view -> showRatingDialog(context, true));

            // Shown unless the user chose "never" or a "later" time has not come yet.
            long snoozeTime = getRatingSnoozeTime(context);
            // For example, if "later" stored now plus 7 days, the card stays hidden for a week. -1
            // hides it for good, and the -2 default is always in the past, so a first run shows
            // it.
            visible = snoozeTime != -1L && snoozeTime <= System.currentTimeMillis();

        }
        private void showRatingDialog(Context context, boolean supportive) {

            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
            // A "yes" answer offers a rating button. A "no" answer offers a feedback email
            // instead, and both get the same "later" and "never" buttons.
            if (supportive) {
                builder.setPositiveButton(context.getString(StringResourceIds.ra_rate, context.getString(StringResourceIds.app_name)),
                        (dialogInterface, i) -> {
                            // Open the Play Store rating page and never show the card again
                            IntentHelper.rateApp(context);
                            scheduleRating(context, false);
                        });
                builder.setTitleRes(StringResourceIds.ra_title_positive);
                // The message is formatted with two arguments: the app name and then the store
                // label.
                builder.setMessage(String.format(context.getString(StringResourceIds.ra_message_positive), context.getString(StringResourceIds.app_name), context.getString(StringResourceIds.ra_play_store)));
            } else {
                builder.setFeedbackButton(StringResourceIds.ra_feedback, (dialogInterface, i) -> {
                    // Open the feedback form and never show the card again
                    new FeedbackEmailSender(context).sendEmail();
                    scheduleRating(context, false);
                });
                builder.setTitleRes(StringResourceIds.ra_title_negative);
                builder.setMessageRes(StringResourceIds.ra_message_negative);
            }

            builder.setLaterButton(StringResourceIds.ra_later, (dialogInterface, i) -> {
                // Re-schedule rating snoozing some number of days and hide card
                scheduleRating(context, true);
            });
            builder.setNeverButton(StringResourceIds.ra_never, (dialogInterface, i) -> {
                // Never show this card again and hide it
                scheduleRating(context, false);
            });
            builder.show();
        }

        private static long getRatingSnoozeTime(Context context) {
            // The default of -2 is kept apart from -1 so that a user who never answered is not
            // treated as having chosen "never".
            return PreferenceHelper.getLong(context, AppConfig.getInstance(context).getCustomerRatingPromptKey(), -2L);
        }

        /**
         * Public and static, so code outside this card can reset or postpone the prompt by writing
         * the same preference.
         */
        public static void setRatingSnoozeTime(Context context, long datetime) {
            PreferenceHelper.putLong(context, AppConfig.getInstance(context).getCustomerRatingPromptKey(), datetime);
        }

        /**
         * With allowLater the card may return at the current time plus the configured number of
         * days, added through Calendar, which handles month and year rollover. Without it, -1
         * hides the card for good.
         */
        private void scheduleRating(Context context, boolean allowLater) {
            long time = -1L; // Never
            if (allowLater) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, AppConfig.getInstance(context).getRateAppLaterDelayDays());
                time = cal.getTimeInMillis();
            }
            setRatingSnoozeTime(context, time);
            visible = false;
        }


    }
}
