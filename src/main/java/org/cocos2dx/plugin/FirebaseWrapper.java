package org.cocos2dx.plugin;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the app's FirebaseAnalytics for the plugins. getAnalytics() is null until the start sets it.
 */
public class FirebaseWrapper {
    private static FirebaseAnalytics sAnalytics;

    public static FirebaseAnalytics getAnalytics() {
        return sAnalytics;
    }

    public static void setAnalytics(FirebaseAnalytics analytics) {
        sAnalytics = analytics;
    }
}
