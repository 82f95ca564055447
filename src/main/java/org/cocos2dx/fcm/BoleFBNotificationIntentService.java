package org.cocos2dx.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.bole.notification.BoleNotification;

import slots.acg.casino.games.free.android.R;

/**
 * Started by BoleNotificationReceiver with startForegroundService and the broadcast's action. It
 * goes to the foreground at once, handles the action, and stops itself.
 */
public class BoleFBNotificationIntentService extends Service {
    static final String TAG = "BoleFBNotification";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BoleNotification.createNotificationChannel(this);
        startForeground(BoleNotification.NOTIFICATION_ID,
                new NotificationCompat.Builder(this, BoleNotification.NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.notification_icon)
                        .build());
        Log.i(TAG, "handled action " + (intent == null ? null : intent.getAction()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
