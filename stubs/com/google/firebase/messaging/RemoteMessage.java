/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage: a push message read from the extras
 * of the intent that starts a FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra "from" is the sender; the extra "notification", a Bundle, is the notification part;
 * every other string extra is a data field.
 */
public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        Bundle notification = extras.getBundle("notification");
        return notification != null ? new Notification(notification) : null;
    }

    /**
     * Names string resources for the title and body (keys title_loc_key, body_loc_key) and the
     * arguments to format into them (string arrays title_loc_args, body_loc_args).
     */
    public static class Notification {
        private final Bundle fields;

        Notification(Bundle fields) {
            this.fields = fields;
        }

        public String getTitleLocalizationKey() {
            return fields.getString("title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            return fields.getStringArray("title_loc_args");
        }

        public String getBodyLocalizationKey() {
            return fields.getString("body_loc_key");
        }

        public String[] getBodyLocalizationArgs() {
            return fields.getStringArray("body_loc_args");
        }
    }
}
