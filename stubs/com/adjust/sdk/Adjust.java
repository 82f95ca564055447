// Stand-in for the Adjust SDK (ad revenue attribution, an outside service not rebuilt here): it
// logs what it is given, with only the members that the game's plugin calls.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static final String TAG = "Adjust";

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue source=" + adRevenue.source
                + " revenue=" + adRevenue.revenue
                + " currency=" + adRevenue.currency
                + " network=" + adRevenue.adRevenueNetwork
                + " unit=" + adRevenue.adRevenueUnit
                + " placement=" + adRevenue.adRevenuePlacement);
    }
}
