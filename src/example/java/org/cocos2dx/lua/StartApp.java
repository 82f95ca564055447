package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.plugin.AdsWrapper;
import org.cocos2dx.plugin.AptoideBillingManager;
import org.cocos2dx.plugin.IAPAptoide;
import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.PluginAdmob;
import org.cocos2dx.plugin.PluginFirebaseAnalytics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Robolectric is the Android host. It launches AppActivity as Android
 * would, then does the engine's part and no more: makes each plugin with the activity as the plugin
 * loader would, calls one thing on each, and prints what came back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        System.out.println("Started " + activity.getComponentName().flattenToShortString());

        new PluginAdmob(activity).preLoadAds("rewarded-video-unit");
        new PluginFirebaseAnalytics(activity).logEvent("{\"key\":\"app_start\",\"v\":{\"level\":1,\"mode\":\"classic\"}}");
        new IAPAptoide(activity);
        AptoideBillingManager.getInstance().queryProductDetails("coins_small");
        shadowOf(Looper.getMainLooper()).idle();

        for (String tag : new String[] {AdsWrapper.TAG, FirebaseAnalytics.TAG, IAPWrapper.TAG}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                System.out.println(tag + ": " + item.msg);
            }
        }
    }
}
