// Stand-in for the Cocos2d-x engine's activity (a host program that no registry serves). The real
// one also starts the engine and its GL view; this one only makes itself the engine's activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
