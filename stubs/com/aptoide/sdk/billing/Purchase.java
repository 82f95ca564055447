// Stand-in for the Aptoide billing SDK (a billing service, not rebuilt here): it answers unpaid,
// with only the members that AptoideBillingManager calls.
package com.aptoide.sdk.billing;

import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(String originalJson, String orderId, String packageName, List<String> products,
            long purchaseTime, String purchaseToken, int purchaseState) {
        this.originalJson = originalJson;
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = products;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in holds no store key to sign with, so a purchase carries no signature. */
    public String getSignature() {
        return "";
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
