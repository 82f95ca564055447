// Stand-in for the Cocos2d-x plugin framework's AdsWrapper, which hands an ads plugin's result to
// the game. There is no game here: the result is logged under this tag.
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {
    public static final String TAG = "AdsWrapper";

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.i(TAG, adapter.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
