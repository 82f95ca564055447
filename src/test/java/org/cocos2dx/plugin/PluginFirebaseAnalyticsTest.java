/*
 * Checks how PluginFirebaseAnalytics turns the game's JSON strings into Analytics and Crashlytics
 * calls, read back from the log lines written under those libraries' TAG constants. Each test's
 * fresh activity sets the shared analytics instance. One test clears that instance to show that
 * the plugin then only logs under its own tag.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginFirebaseAnalyticsTest {
    private PluginFirebaseAnalytics analytics;

    @Before
    public void start() {
        analytics = new PluginFirebaseAnalytics(Robolectric.setupActivity(AppActivity.class));
    }

    @Test
    public void logEventPutsNumbersAsDoublesAndTextAsStrings() {
        // The quoted "3" still arrives as 3.0 (Double), while non-numeric text stays a String. The
        // event with no "v" object is not logged at all.
        analytics.logEvent("{\"key\":\"spin\",\"v\":{\"lvl\":\"3\",\"mode\":\"fast\"}}");
        analytics.logEvent("{\"key\":\"dropped\"}");
        List<String> events = logs(FirebaseAnalytics.TAG);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("logEvent spin {"));
        assertTrue(events.get(0), events.get(0).contains("lvl=3.0 (Double)"));
        assertTrue(events.get(0), events.get(0).contains("mode=fast (String)"));
    }

    @Test
    public void consentUserIdKeysAndErrorsReachFirebase() throws Exception {
        // Param4 holds a string, not a boolean, and the expected line has two storage types
        // granted and two denied.
        analytics.setConsent(new JSONObject("{\"Param1\":true,\"Param3\":true,\"Param4\":\"yes\"}"));
        // An empty user id goes out as 00000, to both Analytics and Crashlytics.
        analytics.setUserID("");
        // The null value and the empty key are left out, so only level and room become custom
        // keys.
        analytics.setCrashlyticsKeys("{\"level\":12,\"skin\":null,\"\":\"x\",\"room\":\"vip\"}");
        // The error is set as a user property named by its key.
        analytics.logError("err_pay", "timeout");
        assertEquals(List.of(
                "setConsent {AD_STORAGE=DENIED, ANALYTICS_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=DENIED}",
                "setUserId 00000",
                "setUserProperty err_pay=timeout"), logs(FirebaseAnalytics.TAG));
        assertEquals(List.of("setUserId 00000", "setCustomKey level=12", "setCustomKey room=vip"),
                logs(FirebaseCrashlytics.TAG));
    }

    @Test
    public void withNoAnalyticsInstanceNothingIsSent() {
        // With the shared instance cleared, each call logs a warning under the plugin's own tag
        // instead of reaching Analytics.
        FirebaseWrapper.setAnalytics(null);
        analytics.logEvent("{\"key\":\"spin\",\"v\":{\"lvl\":3}}");
        analytics.logError("err_pay", "timeout");
        assertEquals(List.of(), logs(FirebaseAnalytics.TAG));
        assertEquals(List.of("FirebaseWrapper.getAnalytics is null", "FirebaseWrapper.getAnalytics is null"),
                logs(PluginFirebaseAnalytics.TAG));
    }

    @Test
    public void testCrashThrowsOnTheMainThread() {
        analytics.testCrash();
        // testCrash posts to the main looper, so its exception surfaces only when the looper is
        // idled.
        assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    private static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
