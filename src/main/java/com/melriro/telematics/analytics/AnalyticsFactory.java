/*
 * Builds the app's Navigator as a FirebaseEventLogger bound to the Firebase Analytics instance for
 * the given context.
 */
package com.melriro.telematics.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melriro.telematics.navigation.Navigator;

public class AnalyticsFactory {
    public static Navigator create(Context context) {
        return new FirebaseEventLogger(context, FirebaseAnalytics.getInstance(context));
    }
}
