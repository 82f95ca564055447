/*
 * On API 26 and later, passes each received broadcast's action to BoleFBNotificationIntentService,
 * started as a foreground service; on older versions it does nothing.
 */
package org.cocos2dx.bole.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.cocos2dx.fcm.BoleFBNotificationIntentService;

public class BoleNotificationReceiver extends BroadcastReceiver {
    public static final String TYPE = "type";

    public BoleNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // startForegroundService only exists from API 26, so earlier versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        Intent serviceIntent = new Intent(context, BoleFBNotificationIntentService.class);
        serviceIntent.setAction(intent.getAction());
        context.startForegroundService(serviceIntent);
    }
}
