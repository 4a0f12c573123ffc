/*
 * Builds and posts a system notification from a title, a message and an icon id. The message's
 * first line is the collapsed text and the whole message is the expanded big-text body; tapping
 * opens TelematicsActivity in a fresh task. showNotification, showAlert and showRewards post under
 * a new id from a process-wide counter, so each stays separate, while showPersistent posts under
 * the fixed NOTIFICATION_ID, so each call replaces the one before. cancelAll removes only that
 * fixed-id notification, and showRewards also sets the "showRewards" preference before posting.
 */
package com.melriro.telematics.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.utility.android.PreferenceHelper;

import java.util.concurrent.atomic.AtomicInteger;

import lib.common.util.log.Logger;

public class BaseNotification {

	/**
	 * The class hash masked to its low 16 bits, so it lies in 0..65535 and stays the same within a
	 * process.
	 */
	protected static final int NOTIFICATION_ID = BaseNotification.class.hashCode() & 0x0000ffff;
	/**
	 * Static, so every instance draws from one sequence; it starts at 0 and starts again when the
	 * process restarts.
	 */
	private static AtomicInteger idCounter = new AtomicInteger();

	protected  String title;
	protected String summary;
	protected String text;
	protected int priority;

	/**
	 * The summary is the text before the first newline: "Trip scored\n85 points" gives "Trip
	 * scored" collapsed and both lines expanded. The priority value is passed to setSmallIcon.
	 */
	public BaseNotification(String title, String msg, int priority) {
		this.title = title;
		this.summary = msg.split("\\n")[0];
		this.text = msg;
		this.priority = priority;
	}

	/**
	 * Any exception from cancel is logged and not rethrown.
	 */
	public static void cancelNotification(Context context, int id){
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		try{
			notificationManager.cancel(id);
		} catch (Exception  e) {
            Logger.error("IMSNotification", "Cancel notification", e);
		}
	}

	public static void cancelAll(Context context) {
		cancelNotification(context, NOTIFICATION_ID);
	}

	protected NotificationCompat.Builder createBuilder(Context context, Intent notificationIntent, String channelId) {

		
        // The request code is the counter's current value. In notify(nextId(),
        // buildNotification(...)) the arguments are evaluated left to right, so nextId has already
        // advanced it: the fifth posting gets id 5 and request code 5. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent with the same code, and FLAG_ONE_SHOT
        // lets it be used once.
        PendingIntent intent = PendingIntent.getActivity(context, 
                idCounter.get(), 
                notificationIntent, 
        		PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

		builder.setTicker(this.title);
		builder.setContentTitle(this.title);
		builder.setContentText(this.summary);
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(this.text);
		builder.setStyle(style);
		builder.setColor(context.getResources().getColor(ColorRes.notification_color));
		builder.setContentIntent(intent);
		builder.setSmallIcon(this.priority);
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // 2 is NotificationCompat.PRIORITY_MAX, used for heads-up display on versions before
        // notification channels.
        builder.setPriority(2);
		// Notification.CATEGORY_ALARM exists only from Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setCategory(Notification.CATEGORY_ALARM);
		}
		return builder;
	}

	/**
	 * Advances before returning, so the first call gives 1.
	 */
	public Integer nextId(){
		return idCounter.incrementAndGet();
	}

	protected Notification buildNotification(Context context, String channelId) {
		NotificationCompat.Builder builder = createBuilder(context, createLaunchIntent(context), channelId);
		Notification notification = builder.build();
		// Vibration is added to the built notification's defaults, on top of the sound set in
		// createBuilder.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		return notification;
	}

	protected Intent createLaunchIntent(Context context) {
		Intent notificationIntent = new Intent(context, TelematicsActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as a service;
        // CLEAR_TASK removes the task's existing activities, so the app opens fresh.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return notificationIntent;
	}

	public void showNotification(Context context, String channelId) {

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(nextId(), buildNotification(context, channelId));
	}

	/**
	 * Posts exactly as showNotification does, under a new id.
	 */
	public void showAlert(Context context, String channelId) {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(nextId(), buildNotification(context, channelId));
	}

	public void showPersistent(Context context, String channelId) {

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Reusing the fixed id replaces any notification posted earlier this way.
		notificationManager.notify(NOTIFICATION_ID, buildNotification(context, channelId));
	}

	public void showRewards(Context context, String channelId) {
		// The flag is written before the notification is posted.
		PreferenceHelper.putBoolean(context, "showRewards", true);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(nextId(), buildNotification(context, channelId));
	}
}
