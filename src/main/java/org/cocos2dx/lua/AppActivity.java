package org.cocos2dx.lua;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.bole.notification.BoleNotification;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.AptoideBillingManager;
import org.cocos2dx.plugin.FirebaseWrapper;

import slots.acg.casino.games.free.android.R;

/**
 * The app's launcher activity and the target of a notification click. The engine starts the game;
 * this sets the Android-side parts going.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoleNotification.init(this);
        FirebaseWrapper.setAnalytics(FirebaseAnalytics.getInstance(this));
        AptoideBillingManager.initialize(getApplication(), getString(R.string.aptoide_public_key));
    }
}
