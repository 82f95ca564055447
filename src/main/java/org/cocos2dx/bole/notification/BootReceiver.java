/*
 * After the device finishes booting, may show one plain-text notification whose title, message and
 * chance were saved earlier by setBootNotification in the default SharedPreferences. The stored
 * chance decides at random whether it appears.
 */
package org.cocos2dx.bole.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BootReceiver extends BroadcastReceiver {
    static final String MESSAGE = "message";
    static final String TITLE = "tile";
    static final String CHANCE_PERCENT = "chancePercent";
    /**
     * A fixed id, so a later boot notification replaces the earlier one instead of adding another.
     */
    final int NOTIFICATION_ID = 19870311;
    public final static String TAG = "bole";
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String intentAction = intent.getAction();
            // A broadcast without an action throws here, and the catch below turns that into a
            // warning.
            if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                String title = sp.getString(TITLE, "");
                String message = sp.getString(MESSAGE, "");
                int chanceToShow = sp.getInt(CHANCE_PERCENT, 0);
                // Nothing is shown unless setBootNotification has stored both a non-empty title
                // and a non-empty message.
                if (title.isEmpty() || message.isEmpty()){
                    Log.i(TAG, "no notification.");
                    return;
                }
                // randomPercent lies in [0,100) and passes when at most chanceToShow. At 30 about
                // 30% pass, and 100 always passes.
                double randomPercent = Math.random() * 100;
                // A chance of 0 passes only if the random value is exactly 0, and a negative
                // chance never passes.
                if (randomPercent > chanceToShow)
                {
                    Log.i(TAG, "chancePercent is" + chanceToShow);
                    return;
                }
                // The receiver's context is used here, which is why getPendingIntent's NEW_TASK
                // flag is needed for the tap to open AppActivity.
                BoleNotification.showCustomNotificationWithOnlyText(NOTIFICATION_ID, context, title, message);
            }
        }catch(Exception e){
            Log.w(TAG, "failed in show Boot Notification");
        }
    }

    /**
     * Saves the values that onReceive reads on the next boot. The chance is not limited to a
     * range, and values above 100 act like 100. The method returns "fail" when storing throws, for
     * example when there is no current activity.
     */
    public static String setBootNotification(String title, String message, int chanceToShow){
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(TITLE, title);
            editor.putString(MESSAGE, message);
            editor.putInt(CHANCE_PERCENT, chanceToShow);
            editor.apply();

            return "success";
        }catch (Exception e){
            Log.w(TAG, "failed in setBootNofitcation");
        }
        return "fail";
    }
}
