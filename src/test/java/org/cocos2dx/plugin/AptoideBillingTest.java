/*
 * Drives AptoideBillingManager through IAPAptoide adapters and reads every billing result from the
 * log that IAPWrapper writes under its tag, as lines of the form "IAPAptoide <code> <message>".
 * The manager answers asynchronously, so each step is followed by await. await polls the log until
 * the count-th result with a code appears, or fails after about five seconds. The singleton is
 * cleared before each test, and most tests begin with configured().
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aptoide.sdk.billing.AptoideBillingClient;

import java.lang.reflect.Field;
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
public class AptoideBillingTest {
    private AppActivity activity;
    private AptoideBillingManager manager;

    @Before
    public void start() throws Exception {
        // Each test starts the app on a fresh manager, as a new process would.
        Field instance = AptoideBillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.setupActivity(AppActivity.class);
        manager = AptoideBillingManager.getInstance();
    }

    /**
     * Attaches an adapter, supplies a key, and waits for the code 50 result. Tests that call this
     * start from a configured manager.
     */
    private void configured() throws InterruptedException {
        new IAPAptoide(activity);
        manager.configure("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
        await(50);
    }

    @Test
    public void placeholderKeyKeepsBillingUnconfigured() throws Exception {
        // With no configure call, attaching replays code 51 with a "not configured" errorMsg. Each
        // call below still answers under its own code: 52 with action 3 for a product query, then
        // 72, 74 and 53.
        new IAPAptoide(activity);
        assertEquals("Aptoide public key is not configured", new JSONObject(await(51)).getString("errorMsg"));

        manager.queryProductDetails("coins_small");
        JSONObject notReady = new JSONObject(await(52));
        assertEquals("Aptoide public key is not configured", notReady.getString("errorMsg"));
        assertEquals(3, notReady.getInt("action"));
        manager.checkAppUpdate(activity);
        await(72);
        manager.fetchReferralDeeplink();
        await(74);
        manager.reconnectService();
        await(53);
    }

    @Test
    public void configureSyncAndReconnect() throws Exception {
        configured();
        new IAPAptoide(activity);
        // The second adapter's constructor calls syncState, which replays code 50 again, so the
        // log holds two.
        assertEquals(2, results(50).size());
        manager.reconnectService();
        assertEquals("Service connect success", await(54));
    }

    @Test
    public void queryProductDetailsInBatches() throws Exception {
        configured();
        // Ids are split on commas and trimmed, and blank entries are skipped, so this asks for two
        // products. A list of blanks only gives code 7.
        manager.queryProductDetails(" coins_small, ,coins_large");
        JSONObject products = new JSONObject(await(6));
        // Prices are in micros: 990000 / 1,000,000 = 0.99.
        assertEquals(990000, products.getJSONObject("coins_small").getLong("PriceAmountMicros"));
        assertEquals("$9.99", products.getJSONObject("coins_large").getString("FormattedPrice"));
        assertEquals("USD", products.getJSONObject("coins_large").getString("CurrencyCode"));

        manager.queryProductDetails(" , ");
        assertEquals("No product ids supplied", await(7));

        // The only known id stands in the second batch of 20.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            ids.append("unknown_").append(i).append(',');
        }
        manager.queryProductDetails(ids + "coins_medium");
        // The count of 2 runs across the whole test. The first code 6 came from the two-product
        // query, so this one is the 21-id query's result, and it must name coins_medium.
        assertTrue(await(6, 2).contains("coins_medium"));

        manager.queryProductDetails("unknown_1,unknown_2");
        assertEquals("No product details returned", new JSONObject(await(20)).getString("errorMsg"));
        // No new code 6 was logged for the unknown ids. The 21-id query, even split into batches,
        // reported only once.
        assertEquals(2, results(6).size());
    }

    @Test
    public void purchaseWithoutDetailsQueriesThenEndsCancelled() throws Exception {
        configured();
        // Buying without queried details first triggers a details query (code 6), then ends with
        // code 2 and errorcode 1. No purchase result (code 0) is logged.
        manager.purchase(activity, "coins_medium", "player-7");
        await(6);
        assertEquals(1, new JSONObject(await(2)).getInt("errorcode"));
        assertTrue(results(0).isEmpty());
    }

    @Test
    public void purchaseLetThroughIsOwnedUntilConsumed() throws Exception {
        configured();
        // Set just before purchase, so that this one purchase completes with a code 0 result.
        AptoideBillingClient.letNextPurchaseThrough();
        manager.purchase(activity, "coins_small", "player-7");
        JSONObject purchase = new JSONObject(await(0));
        assertEquals("aptoide", purchase.getString("platform"));
        assertEquals("coins_small", purchase.getString("productId"));
        assertEquals("player-7", purchase.getString("obfuscatedAccountId"));

        manager.queryPurchases();
        // queryPurchases reports the owned purchase again, as a second code 0 with the same token.
        assertEquals(purchase.getString("purchaseToken"), new JSONObject(await(0, 2)).getString("purchaseToken"));

        manager.consumeProduct("coins_small");
        await(11);
        manager.consumeProduct("coins_small");
        // A second consume, by product id here and by token below, gives code 12 with errorcode 8
        // each time.
        assertEquals(8, new JSONObject(await(12)).getInt("errorcode"));
        manager.consumeToken(purchase.getString("purchaseToken"));
        assertEquals(8, new JSONObject(await(12, 2)).getInt("errorcode"));
        manager.queryPurchases();
        // A fixed wait is used because this query logs no new code 0 to await. The count staying
        // at 2 shows that the consumed purchase is no longer listed.
        Thread.sleep(200);
        assertEquals(2, results(0).size());
    }

    @Test
    public void noAppUpdateAndNoReferral() throws Exception {
        configured();
        manager.checkAppUpdate(activity);
        // No update is reported as code 71 with exactly this JSON. The referral lookup answers
        // code 74 with a non-empty errorMsg.
        assertEquals("{\"available\":false}", await(71));
        manager.fetchReferralDeeplink();
        assertFalse(new JSONObject(await(74)).getString("errorMsg").isEmpty());
    }

    @Test
    public void detachByAnOlderAdapterKeepsTheNewerOne() throws Exception {
        IAPAptoide older = new IAPAptoide(activity);
        IAPAptoide newer = new IAPAptoide(activity);
        manager.detach(older);
        manager.syncState();
        // Each constructor's syncState and this explicit one give three code 51 results, so the
        // newer adapter stayed attached after the older one was detached.
        await(51, 3);
        manager.detach(newer);
        manager.syncState();
        // With the newer adapter detached too, none is attached, and this syncState adds nothing.
        assertEquals(3, results(51).size());
    }

    /**
     * Idles the main looper so that posted results are logged, then keeps the text after the
     * "IAPAptoide <code> " prefix. The trailing space stops code 5 from matching code 50.
     */
    private static List<String> results(int code) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IAPWrapper.TAG)) {
            if (item.msg.startsWith("IAPAptoide " + code + " ")) {
                results.add(item.msg.substring(("IAPAptoide " + code + " ").length()));
            }
        }
        return results;
    }

    private static String await(int code) throws InterruptedException {
        return await(code, 1);
    }

    /** Waits for the count-th result with this code and returns its message. */
    private static String await(int code, int count) throws InterruptedException {
        // 500 rounds of 10 ms cap the wait at about five seconds. The error message lists the
        // whole log to show what did arrive.
        for (int i = 0; i < 500; i++) {
            List<String> results = results(code);
            if (results.size() >= count) {
                return results.get(count - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result " + code + " (#" + count + ") in " + ShadowLog.getLogsForTag(IAPWrapper.TAG));
    }
}
