// Stand-in for the Aptoide billing SDK (a billing service, not rebuilt here): it answers unpaid,
// with only the members that AptoideBillingManager calls.
package com.aptoide.sdk.billing;

import android.app.Activity;
import android.content.Context;

import com.aptoide.sdk.billing.listeners.AptoideBillingClientStateListener;
import com.aptoide.sdk.billing.listeners.ConsumeResponseListener;
import com.aptoide.sdk.billing.listeners.ProductDetailsResponseListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rules: it connects on startConnection; product details come from products.csv beside this file,
 * other ids come back unfetched; a billing flow ends with the user cancelling, unless a test has
 * called letNextPurchaseThrough; purchases owned are those that went through and are not yet
 * consumed; there is no app update and no referral deeplink.
 */
public final class AptoideBillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ERROR = 6;
    static final int ITEM_NOT_OWNED = 8;
    static final int PURCHASED = 1;

    private static final Map<String, ProductDetails> CATALOGUE = loadCatalogue();
    /**
     * Kept in a static list, so purchases are shared by every client in the process and are lost
     * when it ends, whereas the real store keeps purchases on its own servers.
     */
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    private static volatile boolean nextPurchaseGoesThrough;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private AptoideBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in signs no purchase, so it has nothing to verify with the key. */
        public Builder setPublicKey(String publicKey) {
            return this;
        }

        public AptoideBillingClient build() {
            return new AptoideBillingClient(context, listener);
        }
    }

    /** Only a test calls this: the next billing flow ends paid instead of cancelled. */
    public static void letNextPurchaseThrough() {
        nextPurchaseGoesThrough = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The listener hears of the connection at once, inside this call, and
     * onBillingServiceDisconnected is never called, whereas the real client binds to the store's
     * billing service and reports back later.
     */
    public void startConnection(AptoideBillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(OK, "Billing service connected"));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers inside this call, always with OK, from the bundled catalogue instead of asking the
     * store.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = CATALOGUE.get(product.productId);
            if (details != null) {
                found.add(details);
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, ITEM_UNAVAILABLE));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(OK, ""), new QueryProductDetailsResult(found, unfetched));
    }

    /**
     * Opens no purchase screen: the purchases listener hears the outcome before this method
     * returns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchaseGoesThrough) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled the purchase"), null);
            return new BillingResult(OK, "");
        }
        nextPurchaseGoesThrough = false;
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        String orderId = "AP." + UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        long time = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", time)
                    .put("purchaseToken", token)
                    .put("purchaseState", PURCHASED)
                    .putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
        } catch (Exception e) {
            return new BillingResult(ERROR, e.getMessage());
        }
        Purchase purchase = new Purchase(json.toString(), orderId, context.getPackageName(),
                Collections.singletonList(productId), time, token, PURCHASED);
        OWNED.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(purchase));
        return new BillingResult(OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(OK, ""), new ArrayList<>(OWNED));
    }

    /**
     * Consuming only drops the purchase from this stub's in-memory list, and the answer comes
     * within the call.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken) && OWNED.remove(purchase)) {
                listener.onConsumeResponse(new BillingResult(OK, ""), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }

    public boolean isAppUpdateAvailable() {
        return false;
    }

    /** Never reached here: no update is available. */
    public void launchAppUpdateDialog(Activity activity) {
    }

    public ReferralDeeplink getReferralDeeplink() {
        return new ReferralDeeplink(new BillingResult(ERROR, "No referral deeplink for this install"), null, null);
    }

    private static Map<String, ProductDetails> loadCatalogue() {
        Map<String, ProductDetails> catalogue = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AptoideBillingClient.class.getResourceAsStream("products.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",", 4);
                catalogue.put(f[0], new ProductDetails(f[0], new ProductDetails.OneTimePurchaseOfferDetails(
                        Long.parseLong(f[1]), f[2], f[3])));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return catalogue;
    }
}
