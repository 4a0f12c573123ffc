/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings. The app sets no
 * options, so the settings carry none.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
