/*
 * Tests PluginAdmob's consent handling and its rewarded video flow by reading what it reports to
 * the game. AdsWrapper logs these reports under its tag as "PluginAdmob <code> <message>". Consent
 * is reset and a new plugin made before each test, so one test's answers do not carry over to the
 * next. results() idles the main looper before reading, so posted callbacks have run. The static
 * await also reads other tags, such as the ad revenue line.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.ump.UserMessagingPlatform;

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
public class PluginAdmobTest {
    private AppActivity activity;
    private PluginAdmob admob;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
        UserMessagingPlatform.getConsentInformation(activity).reset();
        admob = new PluginAdmob(activity);
    }

    @Test
    public void initLogsTheAdapterStatusInDebug() throws Exception {
        admob.init(true);
        String status = await("PluginAdmob", "onInitializationComplete");
        assertTrue(status, status.contains("Adapter name: com.google.android.gms.ads.StandInAdapter, Description: Ready"));
    }

    @Test
    public void enableCmpWithAKeyMissingReportsInitError() {
        // cmp(true, null) leaves Param2 out entirely, and that makes enableCMP report code 200.
        admob.enableCMP(cmp(true, null));
        assertEquals(List.of("PluginAdmob 200 CMP_INIT_ERROR"), results());
    }

    @Test
    public void debugConsentIsRequiredUntilTheFormIsDismissed() {
        admob.enableCMP(cmp(true, true));
        // With debug on, consent is required: gathering succeeds, but ads cannot be requested
        // until the form has been shown and dismissed.
        admob.gatherConsent();
        assertEquals(List.of("PluginAdmob 201 CMP_REQUEST_SUCCESS"), results());
        assertTrue(admob.isPrivacyOptionsRequired());
        assertFalse(admob.canRequestCMPAds());

        admob.loadAndShowConsentFormIfRequired();
        assertEquals("PluginAdmob 205 CMP_SHOW_SUCCESS", last());
        assertFalse(admob.isPrivacyOptionsRequired());
        assertTrue(admob.canRequestCMPAds());

        // Once consent is given the privacy form is not required: it fails.
        admob.showPrivacyOptionsForm();
        assertEquals("PluginAdmob 204 CMP_SHOW_FAILED", last());
    }

    @Test
    public void resetClearsConsentOnlyInDebugMode() {
        // With debug off, resetCMP leaves the gathered consent in place. With debug on, it clears
        // the consent, as the assertion below shows.
        admob.enableCMP(cmp(true, false));
        admob.gatherConsent();
        admob.resetCMP();
        assertTrue(admob.canRequestCMPAds());

        admob.enableCMP(cmp(true, true));
        admob.resetCMP();
        assertFalse(admob.canRequestCMPAds());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndReportsRevenue() throws Exception {
        admob.showVideoAds("lobby");
        admob.preLoadAds(" ");
        // Showing before any load reports code 8, and a blank unit id fails to load with code 6.
        assertEquals(List.of("PluginAdmob 8 NullRewardedAd", "PluginAdmob 6 ad_load_failed"), results());

        admob.preLoadAds("unit-1");
        String loaded = last();
        assertTrue(loaded, loaded.startsWith("PluginAdmob 0 com.google.android.gms.ads.StandInAdapter|"));
        // The loaded message ends with the response id after '|', and the paid event must repeat
        // it.
        String responseId = loaded.substring(loaded.indexOf('|') + 1);

        admob.showVideoAds("lobby");
        // The first three log lines are the two failures and the load, so the show's results start
        // at index 3.
        List<String> shown = results().subList(3, results().size());
        // The value is in micros: 15000 / 1,000,000 = 0.015 USD, the revenue in the tracked line.
        assertEquals(List.of("PluginAdmob 9 USD#15000#" + responseId, "PluginAdmob 7 ad_rewarded", "PluginAdmob 2 ad_closed"), shown);
        assertEquals("trackAdRevenue source=admob_sdk revenue=0.015 currency=USD network=Stand-in ad source"
                + " unit=unit-1 placement=lobby", await("Adjust", "trackAdRevenue"));

        // The shown ad was used up: the next show has no ad.
        admob.showVideoAds("lobby");
        assertEquals("PluginAdmob 8 NullRewardedAd", last());
    }

    /**
     * Builds the enableCMP argument. Param1 is the enable flag, Param2 is the debug flag, which
     * putOpt leaves out when it is null, and Param3 is a fixed string. The checked JSON exception
     * is rethrown unchecked.
     */
    private static JSONObject cmp(boolean enable, Boolean debug) {
        try {
            return new JSONObject().put("Param1", enable).putOpt("Param2", debug).put("Param3", "device-hash");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> results() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdsWrapper.TAG)) {
            results.add(item.msg);
        }
        return results;
    }

    private static String last() {
        List<String> results = results();
        return results.get(results.size() - 1);
    }

    /**
     * Returns the first message under the tag that starts with the prefix. It polls up to 500
     * times at 10 ms, idling the main looper each round.
     */
    static String await(String tag, String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + tag + " log starting with " + prefix);
    }
}
