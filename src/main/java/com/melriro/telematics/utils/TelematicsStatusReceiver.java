package com.melriro.telematics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melriro.telematics.network.ApiClient;

/**
 * Passes the app's status broadcasts on to a screen: the end of a login ("ACTION_LOGIN_FINISHED",
 * sent by LoginTask) and changes of the network connection.
 */
public class TelematicsStatusReceiver extends BroadcastReceiver {

    public interface StatusListener {
        void onLoginFinished();

        void onConnectionChanged(boolean connected);
    }

    private final StatusListener listener;

    public TelematicsStatusReceiver(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        if ("ACTION_LOGIN_FINISHED".equals(intent.getAction())) {
            listener.onLoginFinished();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            listener.onConnectionChanged(ApiClient.isNetworkConnected(context));
        }
    }
}
