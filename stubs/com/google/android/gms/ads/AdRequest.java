// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): plain and
// rule-based, with only the members that the game's plugin calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
