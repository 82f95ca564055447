// Stand-in for Firebase Analytics (it needs Google Play services, a Firebase project and Google's
// servers): it keeps and logs what it is given, with only the members that the game calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalyticsStandIn";
    private static FirebaseAnalytics sInstance;

    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private String userId;

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        Log.i(TAG, "setConsent " + consent);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + userId);
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    /** Logs each parameter with its type, e.g. "logEvent spin {bet=5.0 (Double), mode=fast (String)}". */
    public synchronized void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(value)
                    .append(" (").append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
        }
        String event = name + " {" + text + "}";
        events.add(event);
        Log.i(TAG, "logEvent " + event);
    }
}
