package org.cocos2dx.plugin;

import android.content.Context;

/**
 * The game's IAP plugin for Aptoide billing, made by the engine's plugin loader with the activity.
 * AptoideBillingManager emits every billing result to the attached one, and it hands each to the
 * game.
 */
public class IAPAptoide implements InterfaceIAP {

    public IAPAptoide(Context context) {
        AptoideBillingManager manager = AptoideBillingManager.getInstance();
        manager.attach(this);
        // Results emitted before this adapter was attached were dropped: replay the current state.
        manager.syncState();
    }

    public void notifyResult(int code, String msg) {
        IAPWrapper.onPayResult(this, code, msg);
    }
}
