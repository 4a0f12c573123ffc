/*
 * Handles the monthly badge reminder broadcast. When the intent carries the expected action, it
 * builds a notification that opens TelematicsActivity on top of its declared parent stack, posts
 * it, and then asks BadgeReminderScheduler to schedule the next reminder. A null intent or any
 * other action does nothing, so no follow-up reminder is scheduled from it.
 */
package com.melriro.telematics.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.cards.BadgeReminderScheduler;

public class AlarmNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only this one action is handled; anything else falls through with no notification and no
        // rescheduling.
        if (intent!=null && "c.i.t.monthly_badge_reminder".equals(intent.getAction()))
        {
            Intent badgeIntent = new Intent(context, TelematicsActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Putting the activity's parent screens beneath it means Back from the notification
            // goes through them instead of leaving the app.
            stackBuilder.addParentStack(TelematicsActivity.class);
            stackBuilder.addNextIntent(badgeIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one pending
            // intent and update it in place. FLAG_IMMUTABLE stops the wrapped intent from being
            // filled in by whoever fires it.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "c.i.t.channelID");

            mBuilder.setContentTitle(context.getString(StringResourceIds.app_name));
            mBuilder.setContentText(context.getString(StringResourceIds.badge_monthly_reminder));
            mBuilder.setSmallIcon(DrawableResources.notification_telematics);
            mBuilder.setColor(context.getResources().getColor(ColorRes.notification_color));
            // BigTextStyle repeats the reminder text so the notification can expand past the
            // single content line.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(context.getString(StringResourceIds.badge_monthly_reminder));
            mBuilder.setStyle(bigText);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The notification id is fixed at 0, so a new reminder replaces one still on screen
            // instead of stacking.
            notificationManager.notify(0, notification);

            // Scheduling again after posting makes the reminder recur, because each delivery sets
            // up the next one.
            BadgeReminderScheduler badgeReminderScheduler = new BadgeReminderScheduler();
            badgeReminderScheduler.scheduleReminder(context);
        }
    }
}
