// Stand-in for the Cocos2d-x plugin framework's PluginWrapper: runs plugin work on the main thread.
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable r) {
        sMainHandler.post(r);
    }
}
