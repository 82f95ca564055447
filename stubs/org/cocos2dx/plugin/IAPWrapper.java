// Stand-in for the Cocos2d-x plugin framework's IAPWrapper, which hands an IAP plugin's result to
// the game. There is no game here: the result is logged under this tag.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
    public static final String TAG = "IAPWrapper";

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        Log.i(TAG, adapter.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
