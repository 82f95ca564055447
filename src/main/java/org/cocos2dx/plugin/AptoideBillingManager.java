/*
 * Wraps the Aptoide billing client in a process-wide singleton that a game-side adapter drives and
 * listens to. Callers run initialize, fetch the instance with getInstance and attach an IAPAptoide
 * adapter; every outcome reaches that adapter through emit as an integer code plus a JSON or text
 * payload. configure builds the client and starts the connection, and the setup and disconnect
 * callbacks record connection state that syncState can replay later. Product details are fetched
 * in batches on one background thread and cached, a purchase whose details are missing waits for
 * that fetch, and purchases seen through updates or queries are cached by product id until
 * consumed.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aptoide.sdk.billing.AptoideBillingClient;
import com.aptoide.sdk.billing.BillingFlowParams;
import com.aptoide.sdk.billing.BillingResult;
import com.aptoide.sdk.billing.ConsumeParams;
import com.aptoide.sdk.billing.ProductDetails;
import com.aptoide.sdk.billing.Purchase;
import com.aptoide.sdk.billing.PurchasesResponseListener;
import com.aptoide.sdk.billing.PurchasesUpdatedListener;
import com.aptoide.sdk.billing.QueryProductDetailsParams;
import com.aptoide.sdk.billing.QueryProductDetailsResult;
import com.aptoide.sdk.billing.QueryPurchasesParams;
import com.aptoide.sdk.billing.ReferralDeeplink;
import com.aptoide.sdk.billing.UnfetchedProduct;
import com.aptoide.sdk.billing.listeners.AptoideBillingClientStateListener;
import com.aptoide.sdk.billing.listeners.ConsumeResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The instance registers itself as the SDK listener for purchase updates, connection setup,
 * consume results and purchase queries, so every SDK callback lands on one of the override methods
 * below.
 */
public final class AptoideBillingManager implements
        PurchasesUpdatedListener,
        AptoideBillingClientStateListener,
        ConsumeResponseListener,
        PurchasesResponseListener {
    /**
     * Caps the number of ids per SDK request; for example 45 ids go out as batches at offsets 0,
     * 20 and 40, with sizes 20, 20 and 5.
     */
    private static final int PRODUCT_DETAILS_BATCH_SIZE = 20;
    /**
     * Package-private result codes emitted to the adapter for app-update and referral outcomes;
     * the other codes in this class are written inline.
     */
    static final int APP_UPDATE_AVAILABLE = 70;
    static final int APP_UPDATE_NOT_AVAILABLE = 71;
    static final int APP_UPDATE_FAILED = 72;
    static final int REFERRAL_DEEPLINK_SUCCESS = 73;
    static final int REFERRAL_DEEPLINK_FAILED = 74;
    private static final String TAG = "AptoideBilling";
    private static final String SDK_VERSION = "1.4.0";
    private static final String PLUGIN_VERSION = "1.0.0";
    /**
     * Written only inside the synchronized initialize and read without locking by getInstance, so
     * volatile makes the new instance visible to other threads.
     */
    private static volatile AptoideBillingManager instance;

    private final Application application;
    /**
     * Replaced by configure, so methods that check and then use it copy it into a local first.
     */
    private volatile AptoideBillingClient billingClient;
    private volatile IAPAptoide adapter;
    /**
     * Set when configure is given a blank or placeholder key; syncState reports it first, and
     * isReady uses it as the error message.
     */
    private volatile String initializationError;
    private volatile String configuredPublicKey;
    /**
     * The three pending-purchase fields hold one purchase waiting for product details; a second
     * purchase made before the fetch finishes overwrites the first.
     */
    private volatile String pendingPurchaseProductId;
    private volatile String pendingPurchaseObfuscatedAccountId;
    /**
     * Set on the executor thread when batched work starts and cleared in its finally block;
     * queryProductDetails drops new requests while it is true.
     */
    private volatile boolean productDetailsQueryInFlight;
    private volatile Activity pendingPurchaseActivity;
    /**
     * Error JSON from a failed setup or a disconnect, kept so syncState can replay it; cleared by
     * a successful setup or a new configuration.
     */
    private volatile String lastConnectionError;
    private volatile boolean serviceConnected;
    /**
     * One thread runs all SDK work in submission order, and the batched query blocks it while it
     * waits, so purchase launches and consumes queued behind a query wait for it to finish.
     */
    private final ExecutorService billingExecutor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by product id; filled only by the batched query and emptied when configure builds a
     * new client.
     */
    private final Map<String, ProductDetails> productDetails = new ConcurrentHashMap<>();
    /**
     * Keyed by the first product id of each purchase, so a later purchase of the same product
     * replaces the earlier entry.
     */
    private final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    /**
     * These counters feed log lines only and change no behaviour.
     */
    private static int configureCount;
    private static int initializeCount;
    private static int connectionStartCount;

    /**
     * configure may leave billingClient null here when the key is rejected, in which case only
     * initializationError is set.
     */
    private AptoideBillingManager(Application application, String publicKey) {
        this.application = application;
        configure(publicKey);
    }

    /**
     * Only the first call builds the instance; later calls only log, even with a different key, so
     * changing the key later means calling configure on the instance.
     */
    public static synchronized void initialize(Application application, String publicKey) {
        initializeCount++;
        logInitContext(application, "initialize", "count=" + initializeCount);
        if (instance == null) {
            instance = new AptoideBillingManager(application, publicKey);
        } else {
            Log.i(TAG, "initialize skipped, instance already exists count=" + initializeCount);
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static AptoideBillingManager getInstance() {
        return instance;
    }

    /**
     * Takes one of three paths: a blank key or one starting with REPLACE_WITH_ records an error
     * and keeps any existing client; the same key with a working client only reconnects if the
     * client is not ready; any other key tears down the old client, clears caches and state, and
     * builds and connects a new one.
     */
    public synchronized void configure(String publicKey) {
        configureCount++;
        String trimmed = publicKey == null ? "" : publicKey.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("REPLACE_WITH_")) {
            initializationError = "Aptoide public key is not configured";
            Log.e(TAG, initializationError + " configureCount=" + configureCount);
            return;
        }
        // For example, calling configure with the same key twice after a successful setup returns
        // here on the second call, and starts a connection only if isReady reports false.
        if (billingClient != null && trimmed.equals(configuredPublicKey) && initializationError == null) {
            Log.i(TAG, "configure skipped, same public key configureCount=" + configureCount
                    + " ready=" + billingClient.isReady()
                    + " serviceConnected=" + serviceConnected);
            if (!billingClient.isReady()) {
                startConnectionOnce("configure_reconnect");
            }
            return;
        }
        configuredPublicKey = trimmed;

        logInitContext(application, "configure", "count=" + configureCount);
        // The old client's connection is ended and both caches emptied before the swap, so no
        // details or purchases cached under the previous key survive into the new client.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        productDetails.clear();
        purchases.clear();
        // Connection state is reset so syncState reports nothing until the new client's setup
        // callback arrives.
        serviceConnected = false;
        initializationError = null;
        lastConnectionError = null;
        billingClient = AptoideBillingClient.newBuilder(application)
                .setListener(this)
                .setPublicKey(trimmed)
                .build();
        startConnectionOnce("configure");
    }

    /**
     * Only one adapter is held, and a later attach replaces it; events emitted while none is
     * attached are dropped, which syncState can make up for.
     */
    public void attach(IAPAptoide target) {
        adapter = target;
    }

    /**
     * Reports at most one state, in priority order: configuration error as 51, then connection
     * error as 53, then readiness as 50; while setup is still pending nothing is emitted.
     */
    public void syncState() {
        if (initializationError != null) {
            emit(51, errorJson(-1, initializationError, 0));
            return;
        }
        if (lastConnectionError != null) {
            emit(53, lastConnectionError);
            return;
        }
        if (serviceConnected || (billingClient != null && billingClient.isReady())) {
            emit(50, "Billing Ready");
        }
    }

    /**
     * Clears only when the caller is the current adapter, so a stale adapter detaching late does
     * not cut off a newer one.
     */
    public void detach(IAPAptoide target) {
        if (adapter == target) {
            adapter = null;
        }
    }

    /**
     * The readiness check runs on the calling thread, the availability check on the executor, and
     * the result is handed to the main thread, where the update dialog opens only if an activity
     * was given; 70 is emitted either way.
     */
    public void checkAppUpdate(Activity activity) {
        if (!isReadySilent()) {
            emit(APP_UPDATE_FAILED, errorJson(2, "Billing client is not ready", 0));
            return;
        }
        billingExecutor.execute(() -> {
            try {
                boolean available = billingClient.isAppUpdateAvailable();
                PluginWrapper.runOnMainThread(() -> {
                    if (available) {
                        if (activity != null) {
                            billingClient.launchAppUpdateDialog(activity);
                        }
                        emit(APP_UPDATE_AVAILABLE, "{\"available\":true}");
                    } else {
                        emit(APP_UPDATE_NOT_AVAILABLE, "{\"available\":false}");
                    }
                });
            } catch (Exception e) {
                emit(APP_UPDATE_FAILED, errorJson(-1, e.getMessage(), 0));
            }
        });
    }

    /**
     * Succeeds only when the SDK returns a referral whose result code is 0, emitting its links as
     * JSON; a null referral is reported as code -1 with its own message.
     */
    public void fetchReferralDeeplink() {
        if (!isReadySilent()) {
            emit(REFERRAL_DEEPLINK_FAILED, errorJson(2, "Billing client is not ready", 0));
            return;
        }
        billingExecutor.execute(() -> {
            ReferralDeeplink referral = null;
            BillingResult billingResult = null;
            try {
                referral = billingClient.getReferralDeeplink();
                billingResult = referral == null ? null : referral.getBillingResult();
                int code = billingResult == null ? -1 : billingResult.getResponseCode();
                if (code == 0 && referral != null) {
                    emit(REFERRAL_DEEPLINK_SUCCESS, referralJson(
                            referral.getStoreDeeplink(),
                            referral.getFallbackDeeplink()));
                } else {
                    String message = billingResult == null ? "Null referral deeplink result" : billingResult.getDebugMessage();
                    emit(REFERRAL_DEEPLINK_FAILED, errorJson(code, message, 0));
                }
            } catch (Exception e) {
                emit(REFERRAL_DEEPLINK_FAILED, errorJson(-1, e.getMessage(), 0));
            }
        });
    }

    /**
     * A null client reports 53 with the configuration error, whose null message errorJson turns
     * into a default; a ready client is marked connected and reports 54; otherwise the outcome
     * arrives later through onBillingSetupFinished.
     */
    public void reconnectService() {
        AptoideBillingClient client = billingClient;
        if (client == null) {
            emit(53, errorJson(-1, initializationError, 0));
        } else if (client.isReady()) {
            serviceConnected = true;
            emit(54, "Service connect success");
        } else {
            startConnectionOnce("reconnect_service");
        }
    }

    /**
     * Splits the ids on commas, trims them and skips blanks, so " a, b,,c " yields a, b and c,
     * each requested as an inapp product; readiness failures carry action 3.
     */
    public void queryProductDetails(String commaSeparatedIds) {
        if (!isReady(3)) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        if (commaSeparatedIds != null) {
            for (String id : commaSeparatedIds.split(",")) {
                String trimmed = id.trim();
                if (!trimmed.isEmpty()) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(trimmed)
                            .setProductType("inapp")
                            .build());
                }
            }
        }
        if (products.isEmpty()) {
            emit(7, "No product ids supplied");
            return;
        }
        // A request arriving while a query is in flight is dropped, not queued; a pending purchase
        // is still served because the running query calls tryLaunchPendingPurchase when it ends.
        if (productDetailsQueryInFlight) {
            Log.i(TAG, "queryProductDetails skipped, previous query still in flight size=" + products.size());
            return;
        }
        billingExecutor.execute(() -> queryProductDetailsBatched(products));
    }

    /**
     * Runs on the executor thread and turns each asynchronous SDK call into a blocking one, so
     * batches go out one at a time; a failed or timed-out batch is logged and skipped while later
     * batches still run, and the results of every batch are merged into one JSON object keyed by
     * product id.
     */
    private void queryProductDetailsBatched(List<QueryProductDetailsParams.Product> products) {
        productDetailsQueryInFlight = true;
        JSONObject all = new JSONObject();
        int fetched = 0;
        int missing = 0;
        BillingResult lastFailure = null;
        boolean failed = false;
        try {
            for (int offset = 0; offset < products.size(); offset += PRODUCT_DETAILS_BATCH_SIZE) {
                int end = Math.min(offset + PRODUCT_DETAILS_BATCH_SIZE, products.size());
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(products.subList(offset, end))
                        .build();
                Log.i(TAG, "queryProductDetails batch offset=" + offset + " size=" + (end - offset)
                        + " total=" + products.size());
                // Wait for the async callback so batches run one after another
                CountDownLatch latch = new CountDownLatch(1);
                // The callback fills these references before counting down, so their values are
                // visible here once await returns.
                AtomicReference<BillingResult> resultRef = new AtomicReference<>();
                AtomicReference<QueryProductDetailsResult> detailsResultRef = new AtomicReference<>();
                billingClient.queryProductDetailsAsync(params, (billingResult, detailsResult) -> {
                    resultRef.set(billingResult);
                    detailsResultRef.set(detailsResult);
                    latch.countDown();
                });
                // A timeout marks the run as failed but leaves lastFailure untouched, so if every
                // batch times out the run ends with the generic "No product details returned"
                // error.
                if (!latch.await(30, TimeUnit.SECONDS)) {
                    failed = true;
                    Log.w(TAG, "queryProductDetails batch timed out offset=" + offset);
                    continue;
                }
                BillingResult result = resultRef.get();
                QueryProductDetailsResult detailsResult = detailsResultRef.get();
                int code = result == null ? -1 : result.getResponseCode();
                // A null result is treated as code -1, and the result is remembered so it can be
                // reported if no batch yields any product.
                if (result == null || code != 0) {
                    failed = true;
                    lastFailure = result;
                    Log.w(TAG, "queryProductDetails batch failed offset=" + offset
                            + " responseCode=" + code
                            + " debugMessage=" + (result == null ? "null" : result.getDebugMessage()));
                    continue;
                }
                List<ProductDetails> returned = detailsResult == null
                        ? Collections.emptyList()
                        : detailsResult.getProductDetailsList();
                // Each returned product is cached and added to the output; a product without a
                // one-time offer still appears, as an empty object.
                for (ProductDetails details : returned) {
                    productDetails.put(details.getProductId(), details);
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                    JSONObject product = new JSONObject();
                    if (offer != null) {
                        product.put("PriceAmountMicros", offer.getPriceAmountMicros());
                        product.put("FormattedPrice", offer.getFormattedPrice());
                        product.put("CurrencyCode", offer.getPriceCurrencyCode());
                        // The formatted price is written twice, under FormattedPrice and under
                        // price.
                        product.put("price", offer.getFormattedPrice());
                    }
                    all.put(details.getProductId(), product);
                    fetched++;
                }
                if (detailsResult != null) {
                    // Products the SDK could not fetch are only counted and logged; the adapter is
                    // not told which ids were missing.
                    for (UnfetchedProduct unfetched : detailsResult.getUnfetchedProductList()) {
                        missing++;
                        Log.w(TAG, "Unfetched product " + unfetched.getProductId()
                                + ", status=" + unfetched.getStatusCode());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryProductDetailsBatched failed", e);
            emit(20, errorJson(-1, e.getMessage(), 3));
            clearPendingPurchase();
            return;
        } finally {
            productDetailsQueryInFlight = false;
        }
        Log.i(TAG, "queryProductDetails finished fetched=" + fetched
                + " unfetched=" + missing
                + " cached=" + productDetails.size()
                + " hadFatalError=" + failed);
        // Any fetched product counts as success, so a partial run emits 6 and its batch failures
        // stay in the log; for example, with 25 ids, a good first batch of 20 and a failed second
        // batch, the adapter gets 6 with 20 products.
        if (fetched > 0) {
            emit(6, all.toString());
            tryLaunchPendingPurchase();
        } else if (lastFailure != null) {
            emitBillingError(lastFailure, 3, 20);
            clearPendingPurchase();
        } else {
            emit(20, errorJson(-1, "No product details returned", 3));
            clearPendingPurchase();
        }
    }

    /**
     * With cached details the flow launches at once; otherwise the purchase is parked and a
     * details query is started unless one is already running, and the launch happens when that
     * query succeeds.
     */
    public void purchase(Activity activity, String productId, String obfuscatedAccountId) {
        if (!isReady(2)) {
            return;
        }
        ProductDetails details = productDetails.get(productId);
        if (details == null) {
            pendingPurchaseActivity = activity;
            pendingPurchaseProductId = productId;
            pendingPurchaseObfuscatedAccountId = obfuscatedAccountId;
            Log.w(TAG, "purchase waiting for product details productId=" + productId
                    + " queryInFlight=" + productDetailsQueryInFlight);
            if (!productDetailsQueryInFlight) {
                queryProductDetails(productId);
            }
            return;
        }
        launchPurchaseFlow(activity, productId, obfuscatedAccountId, details);
    }

    /**
     * A null activity is reported as 1 with error code 5 and action 2. The account id is set only
     * when non-empty. A launch result of code 0 or null emits nothing here, since the purchase
     * outcome arrives through onPurchasesUpdated; only a non-zero code is routed to
     * handlePurchaseError.
     */
    private void launchPurchaseFlow(Activity activity, String productId, String obfuscatedAccountId,
            ProductDetails details) {
        if (activity == null) {
            emit(1, errorJson(5, "Activity is null for purchase " + productId, 2));
            return;
        }
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build();
        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams));
        if (obfuscatedAccountId != null && !obfuscatedAccountId.isEmpty()) {
            paramsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }
        BillingFlowParams params = paramsBuilder.build();
        billingExecutor.execute(() -> {
            BillingResult result = billingClient.launchBillingFlow(activity, params);
            if (result != null && result.getResponseCode() != 0) {
                Log.w(TAG, "launchBillingFlow failed productId=" + productId
                        + " responseCode=" + result.getResponseCode()
                        + " debugMessage=" + result.getDebugMessage());
                handlePurchaseError(result);
            }
        });
    }

    /**
     * Called only after a query fetched at least one product; if the parked product was not among
     * the cached details it reports 7 and gives up rather than querying again.
     */
    private void tryLaunchPendingPurchase() {
        String productId = pendingPurchaseProductId;
        Activity activity = pendingPurchaseActivity;
        String obfuscatedAccountId = pendingPurchaseObfuscatedAccountId;
        if (productId == null || activity == null) {
            return;
        }
        ProductDetails details = productDetails.get(productId);
        if (details == null) {
            Log.w(TAG, "pending purchase still missing product details productId=" + productId);
            emit(7, "Missing product details for " + productId);
            clearPendingPurchase();
            return;
        }
        // The parked purchase is cleared before launching, so a later query completion cannot
        // launch the same purchase a second time.
        clearPendingPurchase();
        launchPurchaseFlow(activity, productId, obfuscatedAccountId, details);
    }

    private void clearPendingPurchase() {
        pendingPurchaseActivity = null;
        pendingPurchaseProductId = null;
        pendingPurchaseObfuscatedAccountId = null;
    }

    /**
     * A null or non-zero result goes through handlePurchaseError; otherwise each purchase is
     * cached and emitted as 0.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> newPurchases) {
        if (billingResult == null || billingResult.getResponseCode() != 0) {
            handlePurchaseError(billingResult);
            return;
        }
        processPurchases(newPurchases);
    }

    /**
     * Asks the SDK for owned inapp purchases; the answer arrives in onQueryPurchasesResponse on
     * this same instance.
     */
    public void queryPurchases() {
        if (!isReady(2)) {
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        billingExecutor.execute(() -> billingClient.queryPurchasesAsync(params, this));
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query is reported as 20 with action 2.
        if (billingResult == null || billingResult.getResponseCode() != 0) {
            emitBillingError(billingResult, 2, 20);
            return;
        }
        processPurchases(purchases);
    }

    /**
     * Skips null purchases and purchases without products, keys each one by its first product id
     * and emits one 0 event per purchase; nothing is consumed here, so callers must call
     * consumeProduct or consumeToken.
     */
    private void processPurchases(List<Purchase> newPurchases) {
        if (newPurchases == null) {
            return;
        }
        for (Purchase purchase : newPurchases) {
            if (purchase == null || purchase.getProducts() == null || purchase.getProducts().isEmpty()) {
                continue;
            }
            String productId = purchase.getProducts().get(0);
            purchases.put(productId, purchase);
            emit(0, purchaseJson(purchase, productId));
        }
    }

    /**
     * Works only for purchases already cached by processPurchases, reporting 12 with error code 8
     * otherwise; readiness is checked afterwards in consumeToken.
     */
    public void consumeProduct(String productId) {
        Purchase purchase = purchases.get(productId);
        if (purchase == null) {
            emit(12, errorJson(8, "No cached purchase for " + productId, 2));
            return;
        }
        consumeToken(purchase.getPurchaseToken());
    }

    /**
     * Accepts any token, cached or not; the result arrives in onConsumeResponse.
     */
    public void consumeToken(String token) {
        if (!isReady(2)) {
            return;
        }
        if (token == null || token.isEmpty()) {
            emit(12, errorJson(-1, "Empty purchase token", 0));
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingExecutor.execute(() -> billingClient.consumeAsync(params, this));
    }

    /**
     * On success every cached purchase carrying the token is removed and 11 is emitted with the
     * token, escaped by hand and empty if null. On failure the error JSON is re-parsed to add the
     * token, and if that fails the error is sent without it.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String token) {
        if (billingResult != null && billingResult.getResponseCode() == 0) {
            for (Map.Entry<String, Purchase> entry : purchases.entrySet()) {
                if (token != null && token.equals(entry.getValue().getPurchaseToken())) {
                    purchases.remove(entry.getKey());
                }
            }
            emit(11, "{\"token\":\"" + escape(token) + "\"}");
            return;
        }
        String error = errorJson(billingResult == null ? -1 : billingResult.getResponseCode(),
                billingResult == null ? "Null billing result" : billingResult.getDebugMessage(), 0);
        try {
            JSONObject json = new JSONObject(error);
            json.put("token", token);
            error = json.toString();
        } catch (Exception ignored) {
        }
        emit(12, error);
    }

    /**
     * A null result counts as code -1. Failure records the error for syncState and emits 53;
     * success clears it and emits 50.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult == null ? -1 : billingResult.getResponseCode();
        if (billingResult == null || code != 0) {
            serviceConnected = false;
            lastConnectionError = errorJson(code, billingResult == null ? "Null billing result" : billingResult.getDebugMessage(), 0);
            Log.w(TAG, "onBillingSetupFinished failed responseCode=" + code
                    + " message=" + (billingResult == null ? "null" : billingResult.getDebugMessage()));
            emitBillingError(billingResult, 0, 53);
            return;
        }
        serviceConnected = true;
        lastConnectionError = null;
        Log.i(TAG, "onBillingSetupFinished OK connectionStartCount=" + connectionStartCount
                + " configureCount=" + configureCount
                + " note=SDK attribution may retry independently and HTTP 429 is non-blocking");
        emit(50, "Billing Ready");
    }

    /**
     * Records a code-2 error for syncState and emits 55; this method does not reconnect, which is
     * left to reconnectService or configure.
     */
    @Override
    public void onBillingServiceDisconnected() {
        serviceConnected = false;
        lastConnectionError = errorJson(2,
                "Billing service disconnected", 0);
        Log.w(TAG, "onBillingServiceDisconnected");
        emit(55, lastConnectionError);
    }

    /**
     * Reads billingClient once, so a swap by configure between the null check and isReady cannot
     * cause a null dereference.
     */
    private boolean isReadySilent() {
        AptoideBillingClient client = billingClient;
        return client != null && client.isReady();
    }

    /**
     * The action argument tells the adapter which operation was refused: 2 for purchase and
     * consume calls, 3 for product queries.
     */
    private boolean isReady(int action) {
        if (isReadySilent()) {
            return true;
        }
        emit(52, errorJson(
                2,
                initializationError == null ? "Billing client is not ready" : initializationError,
                action));
        return false;
    }

    /**
     * Maps SDK codes to emitted codes: 1 to 2, 7 to 10, 2 to 52, and anything else, including a
     * null result read as -1, to 1; all carry action 2.
     */
    private void handlePurchaseError(BillingResult billingResult) {
        int code = billingResult == null ? -1 : billingResult.getResponseCode();
        Log.w(TAG, "handlePurchaseError responseCode=" + code
                + " debugMessage=" + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        if (code == 1) {
            emit(2, errorJson(code, billingResult.getDebugMessage(), 2));
        } else if (code == 7) {
            emit(10, errorJson(code, billingResult.getDebugMessage(), 2));
        } else if (code == 2) {
            emit(52, errorJson(code, billingResult.getDebugMessage(), 2));
        } else {
            emitBillingError(billingResult, 2, 1);
        }
    }

    /**
     * The action comes before the emitted code in the parameters, so emitBillingError(result, 3,
     * 20) emits code 20 with action 3.
     */
    private void emitBillingError(BillingResult billingResult, int action, int code) {
        emit(code, errorJson(billingResult == null ? -1 : billingResult.getResponseCode(),
                billingResult == null ? "Null billing result" : billingResult.getDebugMessage(), action));
    }

    /**
     * Starts from the SDK's original JSON when it parses, otherwise wraps the raw text under data,
     * then overwrites same-named keys with the purchase fields; if building fails, an error JSON
     * is returned and processPurchases still emits it as 0.
     */
    private String purchaseJson(Purchase purchase, String productId) {
        try {
            JSONObject json;
            try {
                json = new JSONObject(purchase.getOriginalJson());
            } catch (Exception ignored) {
                json = new JSONObject();
                json.put("data", purchase.getOriginalJson());
            }
            json.put("productId", productId);
            json.put("orderId", purchase.getOrderId());
            json.put("packageName", purchase.getPackageName());
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("purchaseToken", purchase.getPurchaseToken());
            json.put("signature", purchase.getSignature());
            json.put("purchaseState", purchase.getPurchaseState());
            json.put("platform", "aptoide");
            return json.toString();
        } catch (Exception e) {
            return errorJson(-1, e.getMessage(), 2);
        }
    }

    /**
     * An action of 0 is left out, so errorJson(2, "x", 3) gives
     * {"errorcode":2,"errorMsg":"x","action":3} while errorJson(2, "x", 0) has no action key; a
     * null message becomes "Unknown billing error".
     */
    private static String errorJson(int code, String message, int action) {
        try {
            JSONObject json = new JSONObject();
            json.put("errorcode", code);
            json.put("errorMsg", message == null ? "Unknown billing error" : message);
            if (action != 0) {
                json.put("action", action);
            }
            return json.toString();
        } catch (Exception e) {
            return "{\"errorcode\":" + code + "}";
        }
    }

    /**
     * Escapes only backslashes and double quotes, so a"b becomes a\"b; it is used where JSON is
     * assembled by hand.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Starts a connection on the current client with this instance as state listener and counts
     * each attempt for the logs; with no client it only logs.
     */
    private void startConnectionOnce(String reason) {
        AptoideBillingClient client = billingClient;
        if (client == null) {
            Log.w(TAG, "startConnection skipped, billingClient is null reason=" + reason);
            return;
        }
        connectionStartCount++;
        Log.i(TAG, "startConnection reason=" + reason
                + " count=" + connectionStartCount
                + " ready=" + client.isReady());
        client.startConnection(this);
    }

    /**
     * Logs the operation with package and app version details, falling back to a shorter line
     * without them if the package lookup throws.
     */
    private static void logInitContext(Application application, String operation, String detail) {
        if (application == null) {
            Log.i(TAG, operation + " " + detail);
            return;
        }
        try {
            PackageManager packageManager = application.getPackageManager();
            String packageName = application.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            Log.i(TAG, operation
                    + " package=" + packageName
                    + " appVersionCode=" + info.versionCode
                    + " appVersionName=" + info.versionName
                    + " sdkVersion=" + SDK_VERSION
                    + " pluginVersion=" + PLUGIN_VERSION
                    + " pid=" + android.os.Process.myPid()
                    + " " + detail);
        } catch (Exception e) {
            Log.i(TAG, operation
                    + " sdkVersion=" + SDK_VERSION
                    + " pluginVersion=" + PLUGIN_VERSION
                    + " " + detail);
        }
    }

    /**
     * Leaves out empty or null links and adds a comma only when both are present, so two empty
     * links give {}.
     */
    private static String referralJson(String storeDeeplink, String fallbackDeeplink) {
        StringBuilder json = new StringBuilder("{");
        boolean first = true;
        if (storeDeeplink != null && !storeDeeplink.isEmpty()) {
            json.append("\"storeDeeplink\":\"").append(escape(storeDeeplink)).append("\"");
            first = false;
        }
        if (fallbackDeeplink != null && !fallbackDeeplink.isEmpty()) {
            if (!first) {
                json.append(",");
            }
            json.append("\"fallbackDeeplink\":\"").append(escape(fallbackDeeplink)).append("\"");
        }
        json.append("}");
        return json.toString();
    }

    /**
     * Copies the adapter first so a detach between the check and the call cannot null it; with no
     * adapter the event is discarded, and a null message is sent as an empty string.
     */
    private void emit(int code, String message) {
        IAPAptoide target = adapter;
        if (target != null) {
            target.notifyResult(code, message == null ? "" : message);
        }
    }
}
