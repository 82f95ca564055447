// Stand-in for the Aptoide billing SDK (a billing service, not rebuilt here): it answers unpaid,
// with only the members that AptoideBillingManager calls.
package com.aptoide.sdk.billing;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
