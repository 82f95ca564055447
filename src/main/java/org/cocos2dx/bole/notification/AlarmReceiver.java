package org.cocos2dx.bole.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that BoleNotification.addNotification sets: posts its notification. The
 * two-images method falls back to one image, then to text, for the images it cannot read.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BoleNotification.showCustomNotificationWithTwoImages(
                intent.getIntExtra("id", BoleNotification.NOTIFICATION_ID),
                context,
                intent.getStringExtra("title"),
                intent.getStringExtra("content"),
                intent.getStringExtra("preview_image_url"),
                intent.getStringExtra("image_url"));
    }
}
