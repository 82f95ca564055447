// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): plain and
// rule-based, with only the members that the game's plugin calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    /** The one adapter that the stand-in has; it serves every ad. */
    public static final String ADAPTER_CLASS_NAME = "com.google.android.gms.ads.StandInAdapter";
    public static final String AD_SOURCE_NAME = "Stand-in ad source";

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.uptimeMillis();
        AdapterStatus status = new AdapterStatus("Ready", (int) (SystemClock.uptimeMillis() - start));
        listener.onInitializationComplete(
                new InitializationStatus(Collections.singletonMap(ADAPTER_CLASS_NAME, status)));
    }
}
