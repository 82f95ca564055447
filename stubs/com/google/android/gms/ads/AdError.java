// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): plain and
// rule-based, with only the members that the game's plugin calls.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
