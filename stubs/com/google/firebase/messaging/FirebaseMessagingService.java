/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService: a plain service that
 * hands each start intent's extras to onMessageReceived as a RemoteMessage, or, for the action
 * com.google.firebase.messaging.NEW_TOKEN, the extra "token" to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Delivers the message on the main thread, then stops this start of the service. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when a new registration token is issued; subclasses keep it. */
    public void onNewToken(String token) {
    }

    /** Called for each message; subclasses handle it. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
