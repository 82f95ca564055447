/*
 * Schedules, shows and cancels local notifications for the Cocos2d-x activity. addNotification
 * turns a JSON message into a broadcast intent for AlarmReceiver and sets an elapsed-realtime
 * alarm for it. A counter persisted in default SharedPreferences supplies each alarm's request
 * code, and clearNotifications replays those codes to cancel the alarms and then resets the
 * counter. The show methods post notifications on the "remote_notification" channel: the URL
 * overloads download bitmaps on a background thread, then fall back from two images to one image
 * to plain text depending on which images decoded. Every posted notification gets its tap intent
 * from getPendingIntent, which consumes the one-shot reward and callback state set through the
 * synchronized setters.
 */
package org.cocos2dx.bole.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

import slots.acg.casino.games.free.android.R;

public class BoleNotification {
    /**
     * One-shot reward id that goes on the next tap intent as "giftRewardId", used only when
     * pendingRewardData is null; it is reset to "" once used.
     */
    private static String notificationRewardId = "";
    /**
     * One-shot value that goes on the next tap intent as "fcm_callback", whatever reward state is
     * set; it is reset to "" once used.
     */
    private static String notificationCallback = "";
    public static final String IMGTAG = "#IMG";
    /**
     * Takes precedence over notificationRewardId in getPendingIntent and is set back to null after
     * one notification has used it.
     */
    private static Map<String, String> pendingRewardData = null;
    /**
     * Key in the default SharedPreferences for how many alarms addNotification has scheduled since
     * the last clearNotifications; both methods depend on it to find the same request codes.
     */
    private static final String ALARM_COUNT = "alarmCount";
    /**
     * Receives, on the download thread, only the bitmaps that decoded, in URL order; failed URLs
     * are dropped, so the list can be shorter than the URL array and its indexes can shift.
     */
    private interface DownloadListener {
        void onFinished(List<Bitmap> bitmaps);
    }
    /**
     * Every one of the six JSON keys must be present: getString throws for a missing key, and any
     * exception, including a null activity, makes the method return "error" with nothing
     * scheduled.
     */
    public static String addNotification(String msg, int delay_second){
        try {
            JSONObject data = new JSONObject(msg);
            String notificationTitle = data.getString("title");
            String bigMsg = data.getString("content");
            String previewUrl = data.getString("preview_image_url");
            String imageUrl = data.getString("image_url");
            String user_title = data.getString("user_title");
            String user_content = data.getString("user_content");

            Context mainActivityContext = Cocos2dxHelper.getActivity().getApplicationContext();
            AlarmManager alarmManager = (AlarmManager) mainActivityContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mainActivityContext, AlarmReceiver.class);
            intent.putExtra("content", bigMsg);
            intent.putExtra("title", notificationTitle);
            intent.putExtra("preview_image_url", previewUrl);
            intent.putExtra("image_url", imageUrl);
            intent.putExtra("user_title", user_title);
            intent.putExtra("user_content", user_content);
            // use notification id in intent extra
            int id = Math.abs(new Random().nextInt());
            intent.putExtra("id", id);
            // Each alarm takes the next request code, so a later one does not replace it.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivityContext);
            // Read, then store one more: the first call uses code 0 and stores 1, the next uses 1
            // and stores 2. apply() writes to disk later, but the in-memory value changes at once,
            // so back-to-back calls still get different codes.
            int requestCode = sp.getInt(ALARM_COUNT, 0);
            sp.edit().putInt(ALARM_COUNT, requestCode + 1).apply();
            PendingIntent pendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same request
            // code still exists, for example after the counter has been reset. From API 30 the
            // intent is also marked immutable.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // Android 11 (API level 30) and higher
                pendingIntent = PendingIntent.getBroadcast(mainActivityContext,requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(mainActivityContext,requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The delay is measured from boot time and the alarm does not wake the device, so it
            // fires at the next wake after the delay; for example, delay_second 60 sets it 60000
            // ms past the current elapsed time.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+delay_second*1000, pendingIntent);
            return "success  Notify ";
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Removes every notification this app has already posted. Alarms that have not fired yet are
     * left alone; clearNotifications handles those.
     */
    public static void clearAllDeliveredNotifications() {
        try {
            Activity mainActivity = Cocos2dxHelper.getActivity();
            Context mainActivityContext = mainActivity.getApplicationContext();

            NotificationManager notifManager= (NotificationManager) mainActivityContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notifManager.cancelAll();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds each PendingIntent from addNotification, using the same component and the request
     * codes it counted, so cancel matches them and drops the pending alarms. Extras need not match.
     * Keep these in step with addNotification.
     */
    public static void clearNotifications() {
        Log.i("clearNotifications", "1");
        try {
            Activity mainActivity = Cocos2dxHelper.getActivity();
            AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mainActivity, AlarmReceiver.class);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivity);
            int alarmCount = sp.getInt(ALARM_COUNT, 0);
            // Covers request codes 0 to alarmCount-1. When the count is 0, nothing is cancelled.
            for (int requestCode = 0; requestCode < alarmCount; requestCode++) {
                PendingIntent pendingIntent;
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    // Android 11 (API level 30) and higher
                    pendingIntent = PendingIntent.getBroadcast(mainActivity,requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(mainActivity,requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                alarmManager.cancel(pendingIntent);
            }
            // Resetting the counter makes the next addNotification start again at request code 0.
            sp.edit().putInt(ALARM_COUNT, 0).apply();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    static String TAG = "BoleNotification";
    /**
     * Set by init and used by notify as the Context; if notify runs before init, it passes null.
     */
    private static Activity activity;

    public static final int NOTIFICATION_ID = 1;
    /**
     * Channel id that every builder here uses; createNotificationChannel registers it on API 26
     * and later.
     */
    public static final String NOTIFICATION_CHANNEL = "remote_notification";
    /**
     * Same string as Context.NOTIFICATION_SERVICE; createNotificationChannel uses it to look up
     * the NotificationManager.
     */
    public static final String NOTIFICATION_SERVICE = "notification";
    static String tag = "BoleNotification";
    /**
     * Blocking HTTP fetch, so it must not run on the main thread. It returns null on any
     * exception, and also when the response does not decode as an image.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection
                    = (HttpURLConnection)url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input
                    = connection.getInputStream();
            Bitmap bitmap
                    = BitmapFactory
                    .decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * True when the default notification text color is far from black, meaning light text on a
     * dark background. For example, white text is about 441 away from black, which is not similar,
     * so the result is true.
     */
    public static boolean isDarkNotificationTheme(Context context)
    {
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }

    /**
     * Builds an empty notification only to obtain the system's default content layout, then
     * inflates it to read the text color. The standard title view is preferred; findColor scans
     * the whole tree only when the title view is absent.
     */
    public static int getNotificationColor(Context context)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        // A target of 24 or more leaves contentView null: the default template is then recovered.
        RemoteViews contentView = notification.contentView != null ? notification.contentView
                : Notification.Builder.recoverBuilder(context, notification).createContentView();
        int layoutId = contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        if (viewGroup.findViewById(android.R.id.title)!=null){
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findColor(viewGroup);
    }

    /**
     * Both colors are forced opaque so that alpha is ignored, then compared by Euclidean RGB
     * distance with a threshold of 180. Gray 0x555555 against black gives 85·√3 ≈ 147, which is
     * similar; 0x808080 gives 128·√3 ≈ 222, which is not.
     */
    private static boolean isSimilarColor(int baseColor, int color)
    {
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        double value = Math.sqrt((baseRed * baseRed)+(baseGreen * baseGreen)+(baseBlue * baseBlue));
        if (value < 180.0){
            return true;
        }
        return false;
    }

    /**
     * Breadth-first walk that keeps ViewGroups in a queue. Each TextView whose color is not -1
     * (opaque white) overwrites the result, so the last match in breadth-first order wins, and 0
     * is returned when there is no match.
     */
    private static int findColor(final ViewGroup parent)
    {
        int color = 0;
        LinkedList<ViewGroup> viewTree = new LinkedList<ViewGroup>();
        viewTree.add(parent);
        while (viewTree.size()>0)
        {
            ViewGroup viewGroup =viewTree.getFirst();
            int  j = 0;
            while (j<viewGroup.getChildCount())
            {
                if (viewGroup.getChildAt(j) instanceof ViewGroup){
                    viewTree.add((ViewGroup) viewGroup.getChildAt(j));
                }else if (viewGroup.getChildAt(j) instanceof TextView){
                    if (((TextView) viewGroup.getChildAt(j)).getCurrentTextColor()!=-1){
                        color = ((TextView) viewGroup.getChildAt(j)).getCurrentTextColor();
                    }
                }
                j++;
            }
            // The group being removed is the head taken by getFirst, so this dequeues it before
            // the next group is processed.
            viewTree.remove(viewGroup);
        }
        return color;
    }

    public BoleNotification() {
    }

    public static void init(Activity act) {
        BoleNotification.activity = act;
    }

    /**
     * The defaults "Name" and "Message" stay in place only if decoding throws. The notification is
     * shown with the Activity stored by init.
     */
    public static void notify(int notificationId, byte[] nameBytes, byte[] msgBytes, int nType) {
        String name = "Name";
        String msg = "Message";
        try {
            name = new String(nameBytes, "UTF-8");
            msg = new String(msgBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showCustomNotificationWithOnlyText(notificationId, activity, name, msg);
    }

    /**
     * Runs before each show. On API 26 and later, registering an id that already exists does not
     * reset settings the user has changed on that channel.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "NOTIFICATION";
            String description = "NOTIFICATION";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setDescription(description);
            // Durations in milliseconds that alternate wait and vibrate, starting with a wait:
            // wait 100, vibrate 200, wait 300, vibrate 100, wait 200, vibrate 300.
            long[] effect = {100,200,300,100,200,300};
            channel.setVibrationPattern(effect);
            channel.setBypassDnd(true);
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * These setters share the class lock with getPendingIntent, which calls them re-entrantly to
     * clear the state it has used.
     */
    public static synchronized void setNotificationRewards(String rewardsId){
        notificationRewardId = rewardsId;
    }

    /**
     * A null argument is ignored and leaves any earlier pending data in place. The map is copied,
     * so later changes by the caller do not affect it.
     */
    public static synchronized void setNotificationRewardData(Map<String, String> data){
        if (data != null){
            pendingRewardData = new HashMap<>(data);
        }
    }

    /**
     * Null is stored as "", which keeps the isEmpty check in getPendingIntent free of null cases.
     */
    public static synchronized void setNotificationCallback(String cocosCallback) {
        notificationCallback = cocosCallback != null ? cocosCallback : "";
    }

    /**
     * Incremented on each call and used as the request code, so each notification's tap intent
     * stays separate; with one shared code, FLAG_UPDATE_CURRENT would overwrite earlier
     * notifications' extras. The count starts again at 0 in each new process.
     */
    private static int notificationCount = 0;
    private static synchronized PendingIntent getPendingIntent(Context context){
        notificationCount ++;
        //Bind notification click event
        Intent intentNotification = new Intent(context, AppActivity.class);
        // NEW_TASK allows the start from a non-Activity context such as a receiver. CLEAR_TOP
        // together with SINGLE_TOP reuses an existing AppActivity on top and delivers the intent
        // to it.
        intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both keys are required for the reward extra: rewardId "r7" with rewardkey "k2" gives
        // "r7#k2". When "id" is present, a missing customData becomes "".
        if(pendingRewardData != null){
            String rewardsId = pendingRewardData.get("rewardId");
            String rewardsKey  = pendingRewardData.get("rewardkey");
            if(rewardsId != null && rewardsKey != null){
                intentNotification.putExtra("giftRewardId", rewardsId + "#" + rewardsKey);
            }
            String _id = pendingRewardData.get("id");
            if(_id != null){
                intentNotification.putExtra("ntf_id", _id);
                intentNotification.putExtra("ntf_customData", pendingRewardData.get("customData") != null ? pendingRewardData.get("customData") : "");
            }
            // Cleared even when the keys were missing, so a map set once affects only one
            // notification.
            pendingRewardData = null;
        }else{
            if (!notificationRewardId.isEmpty()) {
                intentNotification.putExtra("giftRewardId", notificationRewardId);
                setNotificationRewards("");
            }
        }
        if (!notificationCallback.isEmpty()) {
            intentNotification.putExtra("fcm_callback", notificationCallback);
            setNotificationCallback("");
        }
        PendingIntent pendingIntent;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Android 11 (API level 30) and higher
            pendingIntent = PendingIntent.getActivity(context,notificationCount, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context,notificationCount, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
    /**
     * Posting again with the same notification_id replaces the earlier notification. The icon is
     * looked up by name, and getIdentifier gives 0 if the drawable is missing. On API 26 and
     * later, sound and importance come from the channel rather than from this builder. The method
     * always returns 0.
     */
    public static int showCustomNotificationWithOnlyText(int notification_id, Context context, String title, String msg){
        createNotificationChannel(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = getPendingIntent(context);
        String iconName = "notification_icon";
        int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        NotificationCompat.Builder builder = new  NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
        builder.setSmallIcon(iconId)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(Uri.parse("android.resource://" +  context.getPackageName()+ "/raw/n2"))
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH);

        if(pendingIntent != null){
            builder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(notification_id, builder.build());
        return 0;
    }

    /**
     * Returns 0 at once; the notification is posted later, from the download thread, once the
     * downloads finish.
     */
    public static int showCustomNotificationWithTwoImages(int notification_id, Context context, String title, String msg, String previewImgUrl, String imgUrl){
        createNotificationChannel(context);

        ArrayList<String> urls = new ArrayList<>();
        urls.add(previewImgUrl);
        // Identical URLs are downloaded only once.
        if (!previewImgUrl.equals(imgUrl) /*  avoid to download duplicated image*/){
            urls.add(imgUrl);
        }
        downloadBitmapsAsync(context, urls.toArray(new String[0]), new DownloadListener() {
            public void onFinished(List<Bitmap> bmList) {
                Bitmap bmPreviewImg = null;
                Bitmap bmBigImg = null;
                // Failed downloads shift the indexes. If only the second URL decodes, it lands at
                // index 0 and is treated as the preview while the big image stays null, which
                // leads to the one-image layout with that bitmap.
                if (bmList.size() > 0)
                    bmPreviewImg = bmList.get(0);
                if (bmList.size() > 1)
                    bmBigImg = bmList.get(1);
                // With a single shared URL, the one downloaded bitmap is used for both views.
                if (previewImgUrl.equals(imgUrl)){
                    bmBigImg = bmPreviewImg;
                }
                showCustomNotificationWithTwoImages(notification_id, context, title, msg, bmPreviewImg, bmBigImg);
            }
        });
        return 0;
    }

    /**
     * Uses the custom two_pics_notification layout only when both bitmaps are present, with the
     * preview in the collapsed view and the big image in the expanded view. Otherwise it falls
     * back to one image, whichever is non-null, preview first, and then to text only.
     */
    public static int showCustomNotificationWithTwoImages(int notification_id, Context context, String title, String msg, Bitmap bmPreviewImg, Bitmap bmBigImg){
        if (bmPreviewImg != null && bmBigImg != null) {
            PendingIntent pendingIntent = getPendingIntent(context);
            String iconName = "notification_icon";
            int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            // Two separate RemoteViews are created from the same layout, so each view can hold a
            // different bitmap in R.id.preview.
            RemoteViews previewView = new RemoteViews(context.getPackageName(), R.layout.two_pics_notification);
            previewView.setImageViewBitmap(R.id.preview, bmPreviewImg);
            previewView.setImageViewResource(R.id.notification_icon, iconId);

            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.two_pics_notification);
            expandedView.setImageViewBitmap(R.id.preview, bmBigImg);
            expandedView.setImageViewResource(R.id.notification_icon, iconId);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
            builder.setSmallIcon(iconId)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"))
                    .setCustomContentView(previewView)
                    .setCustomBigContentView(expandedView)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setPriority(Notification.PRIORITY_HIGH);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification_id, builder.build());
        }else {
            if (bmPreviewImg != null){
                showCustomNotificationWithOneImage(notification_id, context, title, msg, bmPreviewImg);
            }else if (bmBigImg != null){
                showCustomNotificationWithOneImage(notification_id, context, title, msg, bmBigImg);
            }else {
                showCustomNotificationWithOnlyText(notification_id, context, title, msg);
            }
        }
        return 0;
    }

    /**
     * Downloads one image asynchronously and returns 0 at once. It shows the picture style if the
     * image decodes, and text only otherwise.
     */
    public static int showCustomNotificationWithOneImage(int notification_id, Context context, String title, String msg, String imgUrl){
        createNotificationChannel(context);

        ArrayList<String> urls = new ArrayList<>();
        urls.add(imgUrl);
        downloadBitmapsAsync(context, urls.toArray(new String[0]), new DownloadListener() {
            public void onFinished(List<Bitmap> bmList) {
                Bitmap bitmap = null;
                if (bmList.size() > 0)
                    bitmap = bmList.get(0);
                if (bitmap != null){
                    showCustomNotificationWithOneImage(notification_id, context, title, msg, bitmap);
                } else {
                    showCustomNotificationWithOnlyText(notification_id, context, title, msg);
                }
            }
        });
        return 0;
    }

    /**
     * getPendingIntent runs before the bitmap check, so a null bitmap uses one request code here
     * and another in the text-only fallback.
     */
    public static int showCustomNotificationWithOneImage(int notification_id, Context context, String title, String msg, Bitmap bitmap) {
        createNotificationChannel(context);
        String iconName = "notification_icon";
        int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        PendingIntent pendingIntent = getPendingIntent(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
        builder.setSmallIcon(iconId)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"))
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH);
        if (bitmap != null) {
            // The large icon is decoded from the small-icon drawable. bigLargeIcon puts the
            // picture itself in the large-icon slot while the notification is expanded.
            Bitmap largeIconBM = BitmapFactory.decodeResource(context.getResources(), iconId);
            builder.setLargeIcon(largeIconBM)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .bigLargeIcon(bitmap));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification_id, builder.build());
        }else
            return showCustomNotificationWithOnlyText(notification_id, context, title, msg);
        return 0;
    }

    /**
     * Starts a new thread on every call and downloads the URLs one after another. The listener
     * runs on that thread, not the main thread, and is called even when no bitmap decoded.
     */
    public static void downloadBitmapsAsync(Context context, String[] urls, DownloadListener listener) {
        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                List<Bitmap> bmList = new ArrayList<>();
                for (int index = 0; index < urls.length; ++index) {
                    Bitmap bm = downloadOrReadBitmap(context, urls[index]);
                    if (bm != null) {
                        bmList.add(bm);
                    }
                }
                if (listener != null) {
                    listener.onFinished(bmList);
                }
            }
        };
        (new Thread(backgroundRunnable)).start();
    }

    /**
     * The source is chosen by prefix: "/" means an absolute file path, "http" means a network
     * fetch (which also covers https), and anything else is a path under the app's assets, such as
     * "images/a.png". A null or empty url gives null.
     */
    private static Bitmap downloadOrReadBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return null;
        if (url.startsWith("/")) {
            // decodeFile returns null when the file is missing or not an image, so the caller gets
            // null rather than an exception.
            return BitmapFactory.decodeFile(url);
        }
        if (url.startsWith("http")) {
            try {
                URL realUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input
                        = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            AssetManager assetMgr = context.getAssets();
            try {
                InputStream stream = assetMgr.open(url);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                return bitmap;

            } catch (IOException ex) {
                Log.e(TAG, "failed to read image from " + url);
                return null;
            }
        }
    }
}
