/*
 * Sends consent flags, user ids, Crashlytics custom keys, error properties and events from the
 * game to Firebase Analytics and Crashlytics. The analytics instance is fetched from
 * FirebaseWrapper.getAnalytics on every call. When it is null, setUserID, logError and logEvent
 * log a message and skip analytics, and setConsent skips silently. Most calls post their work
 * through PluginWrapper.runOnMainThread. logEvent is different: it parses its JSON and builds the
 * Bundle on the caller's thread, and posts only the final log call. The remaining interface
 * members are empty.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class  PluginFirebaseAnalytics implements InterfaceAnalytics {

    protected static String TAG = "FirebaseAnalytics";
    /**
     * Static, so each new instance replaces the activity for all instances. The constructor's cast
     * throws if the context is not an Activity.
     */
    private static Activity mContext;

    public PluginFirebaseAnalytics(Context context) {
        mContext = (Activity)context;
    }

    public void initAnalytics(String info) { }

    /**
     * Each key is read in its own try block, so a missing or non-boolean key leaves only that flag
     * false, which means denied. Param1 maps to analytics storage, Param2 to ad storage, Param3 to
     * ad user data and Param4 to ad personalization. For example, {"Param1":true} grants analytics
     * storage only.
     */
    public void setConsent(JSONObject consent) {
        boolean adsConsent = false;
        boolean analyticsConsent = false;
        boolean adPersonalizationSignals = false;
        boolean adUserDataSignals = false;
        try {
            analyticsConsent = consent.getBoolean("Param1");
        } catch (Exception e) {
        }
        try {
            adsConsent = consent.getBoolean("Param2");
        } catch (Exception e) {
        }
        try {
            adUserDataSignals = consent.getBoolean("Param3");
        } catch (Exception e) {
        }
        try {
            adPersonalizationSignals = consent.getBoolean("Param4");
        } catch (Exception e) {
        }

        try {
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings =
                    new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                    analyticsConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                    adsConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                    adUserDataSignals ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                    adPersonalizationSignals ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            // Runs on the caller's thread. If analytics is unavailable, the consent map is dropped
            // without a log.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseWrapper.getAnalytics();
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setConsent(consentSettings);
            }
        } catch (Exception e) {

        }
    }

    public void predict(String info) {

    }

    public void setUserID(final String userID) {
        // Empty or missing ids fall back to a placeholder
        final String uid;
        // The same id goes to both Analytics and Crashlytics.
        if (userID == null || userID.isEmpty()) {
            uid = "00000";
        } else {
            uid = userID;
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Crashlytics gets the id even when analytics is null, because that call sits
                // outside the null check.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseWrapper.getAnalytics();
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.setUserId(uid);
                } else {
                    Log.d(TAG, "FirebaseWrapper.getAnalytics is null");
                }
                // Crashlytics: keep Crashlytics userId in sync with analytics userId
                FirebaseCrashlytics.getInstance().setUserId(uid);
            }
        });
    }

    public void setCrashlyticsKeys(final String json) {
        // A null or empty string logs a warning and sets no keys. Malformed JSON is caught and
        // logged on the main thread.
        if (json == null || json.isEmpty()) {
            Log.w(TAG, "setCrashlyticsKeys: empty json");
            return;
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jso = new JSONObject(json);
                    Iterator<String> keys = jso.keys();
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Empty keys and JSON null values are skipped. Every other value is stored
                        // as its string form; for example, {"level":3,"mode":null} sets only
                        // "level" to "3".
                        if (key == null || key.isEmpty()) continue;
                        Object raw = jso.opt(key);
                        if (raw != null && raw != JSONObject.NULL) {
                            crashlytics.setCustomKey(key, raw.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "setCrashlyticsKeys failed: " + e.toString());
                }
            }
        });
    }

    public void testCrash() {
        // Throws on the main thread to trigger a test crash.
        Log.w(TAG, "Crashlytics testCrash: forcing RuntimeException");
        // The exception is thrown inside the posted runnable, so it is uncaught on the main
        // thread.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Crashlytics Test Crash");
            }
        });
    }

    /**
     * Stores the message as a user property named by errorID, not as an event, so a later call
     * with the same id overwrites the earlier value.
     */
    public void logError(final String errorID, final String message) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseWrapper.getAnalytics();
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.setUserProperty(errorID, message);
                } else {
                    Log.d(TAG, "FirebaseWrapper.getAnalytics is null");
                }
            }
        });
    }


    public String getSDKVersion() {
        return "11.8.0";
    }
    public String getPluginVersion() {
        return "11.8.0";
    }

    public void startSession(String id) {
    }
    public void stopSession() {
    }

    public void setSessionContinueMillis(int millis) {
    }
    public void setCaptureUncaughtException(boolean enabled) {
    }

    public void setDebugMode(boolean enabled) {
    }

    public void logTimedEventBegin(String eventName) {

    }
    public void logTimedEventEnd(String eventName) {
    }


    public void logEvent(String eventName, Hashtable<String, String> params){

    }

    /**
     * Expects {"key": name, "v": {params}}. optDouble gives NaN for values that are not numeric,
     * and those are stored as strings. Numbers, and numeric strings such as "5", become doubles.
     * For example, {"key":"lvl","v":{"n":5,"s":"a"}} logs n=5.0 and s="a". A parse failure prints
     * the stack trace and logs nothing.
     */
    public void logEvent(String eventJson) {
        try {
            JSONObject jso = new JSONObject(eventJson);
            final String key = jso.getString("key");
            JSONObject values = jso.getJSONObject("v");
            Iterator<String> paramNames = values.keys();
            final Bundle bundle = new Bundle();
            while (paramNames.hasNext()) {
                String paramName = paramNames.next();
                double d = values.optDouble(paramName);
                if (!Double.isNaN(d)) {
                    bundle.putDouble(paramName, d);
                } else {
                    String s = values.getString(paramName);
                    bundle.putString(paramName, s);
                }
            }
            // Only the final log call is posted. The key and Bundle are already built, so later
            // changes to the input string cannot affect them.
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseWrapper.getAnalytics();
                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent(key, bundle);
                    } else {
                        Log.d(TAG, "FirebaseWrapper.getAnalytics is null");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
