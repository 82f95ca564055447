// Stand-in for the Aptoide billing SDK (a billing service, not rebuilt here): it answers unpaid,
// with only the members that AptoideBillingManager calls.
package com.aptoide.sdk.billing;

public final class ReferralDeeplink {
    private final BillingResult billingResult;
    private final String storeDeeplink;
    private final String fallbackDeeplink;

    ReferralDeeplink(BillingResult billingResult, String storeDeeplink, String fallbackDeeplink) {
        this.billingResult = billingResult;
        this.storeDeeplink = storeDeeplink;
        this.fallbackDeeplink = fallbackDeeplink;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public String getStoreDeeplink() {
        return storeDeeplink;
    }

    public String getFallbackDeeplink() {
        return fallbackDeeplink;
    }
}
