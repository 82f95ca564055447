/*
 * Exercises the notification side of the app under Robolectric: each test starts AppActivity,
 * calls the static BoleNotification methods, and reads the outcome back from the shadow
 * AlarmManager and NotificationManager. Scheduled notifications are checked by firing their alarm
 * by hand, which runs AlarmReceiver and its image fallbacks. Image loading is waited for by
 * awaitNotification, which polls while idling the main looper. A generated PNG file and a loopback
 * HTTP server serving the same bytes give the image code a local and a remote source. The boot and
 * foreground-service paths are driven through a real broadcast and through Robolectric's service
 * controller.
 */
package org.cocos2dx.bole.notification;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.cocos2dx.fcm.BoleFBNotificationIntentService;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Payload for addNotification. The two %s slots take the preview image and the main image.
     * With both empty, the fired alarm is expected to post text only.
     */
    private static final String JSON = "{\"title\":\"Spin\",\"content\":\"Free coins\",\"preview_image_url\":\"%s\","
            + "\"image_url\":\"%s\",\"user_title\":\"u\",\"user_content\":\"c\"}";

    private AppActivity activity;
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        // A fresh activity for every test, because AppActivity.onCreate is what calls
        // BoleNotification.init. The shadows below are taken from that activity's application.
        activity = Robolectric.setupActivity(AppActivity.class);
        app = activity.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void addNotificationSetsTheAlarmAndAMissingKeyGivesError() {
        // Read just before scheduling. The delay is in seconds, so 60 must give a trigger time of
        // now + 60 * 1000 = now + 60000 ms.
        long now = SystemClock.elapsedRealtime();
        // The returned text is matched exactly, including its inner double space and trailing
        // space.
        assertEquals("success  Notify ", BoleNotification.addNotification(String.format(JSON, "", ""), 60));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A second notification with another delay keeps the first one's alarm.
        BoleNotification.addNotification(String.format(JSON, "", ""), 120);
        assertEquals(2, alarms.getScheduledAlarms().size());

        // A payload with only a title lacks the other keys, so the answer is "error". The count
        // staying at 2 shows that nothing was scheduled.
        assertEquals("error", BoleNotification.addNotification("{\"title\":\"Spin\"}", 60));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmPostsTextOneImageOrTwoImages() throws Exception {
        // The served bytes are those of a fresh PNG file, so the two-image case can mix a local
        // path with a URL.
        HttpServer server = serve(Files.readAllBytes(new File(pngFile()).toPath()));
        try {
            // Both sources empty gives the text-only form: title and text are set, and no picture
            // extra is present.
            Notification text = fire("", "");
            assertEquals("Spin", text.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Free coins", text.extras.getString(Notification.EXTRA_TEXT));
            assertFalse(text.extras.containsKey(Notification.EXTRA_PICTURE));

            Notification oneImage = fire("", pngFile());
            assertTrue(oneImage.extras.containsKey(Notification.EXTRA_PICTURE));

            // Two images give a custom layout, so the check is on the collapsed and expanded
            // RemoteViews rather than on the picture extra.
            Notification twoImages = fire(pngFile(), "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            assertNotNull(twoImages.contentView);
            assertNotNull(twoImages.bigContentView);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void oneImageShownDirectlyFallsBackToText() throws Exception {
        // The one-image method is called directly, with no alarm, and its notification is still
        // polled for rather than read at once.
        BoleNotification.showCustomNotificationWithOneImage(5, app, "Bonus", "Open", pngFile());
        assertTrue(awaitNotification(5).extras.containsKey(Notification.EXTRA_PICTURE));

        // Nothing normally listens on loopback port 1, so the image load fails. The method then
        // posts a text notification under the same id 6.
        BoleNotification.showCustomNotificationWithOneImage(6, app, "Bonus", "Open", "http://127.0.0.1:1/none.png");
        Notification text = awaitNotification(6);
        assertEquals("Open", text.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(text.extras.containsKey(Notification.EXTRA_PICTURE));
    }

    /**
     * Schedules the payload with a one second delay and reads the id that the notification code
     * stored in the alarm's intent. It then fires that alarm, which delivers the intent to
     * AlarmReceiver. The value -1 only comes back if the id extra is missing.
     */
    private Notification fire(String previewUrl, String imageUrl) throws InterruptedException {
        // Clearing first means awaitNotification cannot return a notification left under the same
        // id by an earlier call.
        manager.cancelAll();
        BoleNotification.addNotification(String.format(JSON, previewUrl, imageUrl), 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
        alarms.fireAlarm(alarm);
        return awaitNotification(id);
    }

    @Test
    public void clearRemovesTheAlarmAndTheShownNotifications() {
        BoleNotification.addNotification(String.format(JSON, "", ""), 60);
        BoleNotification.addNotification(String.format(JSON, "", ""), 120);
        // Two alarms with different delays are pending here, and clearNotifications must remove
        // both.
        BoleNotification.clearNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // clearAllDeliveredNotifications is checked on its own, against a notification that is
        // already shown.
        BoleNotification.showCustomNotificationWithOnlyText(3, app, "a", "b");
        BoleNotification.clearAllDeliveredNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void rewardAndCallbackReachTheNextClickIntentOnce() {
        Map<String, String> data = new HashMap<>();
        data.put("rewardId", "r1");
        data.put("rewardkey", "k9");
        data.put("id", "n5");
        // The reward data and the callback are one-shot: the first notification built afterwards
        // carries them in its click intent, and the next one does not.
        BoleNotification.setNotificationRewardData(data);
        BoleNotification.setNotificationCallback("onGift");

        Intent click = clickIntent(1);
        assertEquals(AppActivity.class.getName(), click.getComponent().getClassName());
        // The gift id joins rewardId and rewardkey with '#', so r1 and k9 give r1#k9. The map has
        // no custom-data entry, and the intent is expected to carry an empty string for it, not
        // null.
        assertEquals("r1#k9", click.getStringExtra("giftRewardId"));
        assertEquals("n5", click.getStringExtra("ntf_id"));
        assertEquals("", click.getStringExtra("ntf_customData"));
        assertEquals("onGift", click.getStringExtra("fcm_callback"));

        // The second notification shows that the first one used the data up.
        Intent next = clickIntent(2);
        assertNull(next.getStringExtra("giftRewardId"));
        assertNull(next.getStringExtra("ntf_id"));
        assertNull(next.getStringExtra("fcm_callback"));

        // setNotificationRewards sets only the gift id. It is also used by one click intent and
        // then cleared, as clickIntent(4) shows.
        BoleNotification.setNotificationRewards("r2");
        assertEquals("r2", clickIntent(3).getStringExtra("giftRewardId"));
        assertNull(clickIntent(4).getStringExtra("giftRewardId"));
    }

    /**
     * Posts a text notification and returns the Intent saved in its content PendingIntent. This is
     * how the tests see what a tap would deliver.
     */
    private Intent clickIntent(int id) {
        BoleNotification.showCustomNotificationWithOnlyText(id, app, "t", "m");
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void notifyPostsItsTextOnTheActivity() {
        // Title and text go in as UTF-8 bytes, and the notification is looked up under the first
        // argument, 7.
        BoleNotification.notify(7, "Jackpot".getBytes(UTF_8), "Come and spin".getBytes(UTF_8), 0);
        Notification n = notifications.getNotification(7);
        assertEquals("Jackpot", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and spin", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bootCompletedPostsTheSavedNotificationByItsChance() {
        // With a chance of 100, the saved title and text are posted when ACTION_BOOT_COMPLETED is
        // broadcast to the app's receivers.
        assertEquals("success", BootReceiver.setBootNotification("Welcome back", "Your bonus waits", 100));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers the broadcast through the main looper, so the looper is idled
        // before looking for the notification.
        shadowOf(Looper.getMainLooper()).idle();
        // The boot notification is looked for under this fixed id.
        Notification n = notifications.getNotification(19870311);
        assertEquals("Welcome back", n.extras.getString(Notification.EXTRA_TITLE));

        manager.cancelAll();
        // The two broadcasts that follow must post nothing: the first has an empty title and the
        // second a chance of 0.
        BootReceiver.setBootNotification("", "Your bonus waits", 100);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        BootReceiver.setBootNotification("Welcome back", "Your bonus waits", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void receiverStartsTheForegroundServiceWithTheAction() {
        // The extra "x" is there to show that the receiver forwards the action to the service and
        // not the extras.
        new BoleNotificationReceiver().onReceive(app, new Intent("com.example.ACTION_GIFT").putExtra("x", 1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BoleFBNotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.ACTION_GIFT", started.getAction());
        assertFalse(started.hasExtra("x"));

        // Starts the service with the very intent the receiver started, and startId 1.
        // stopSelf(startId) therefore matches, and the service counts as stopped by itself.
        BoleFBNotificationIntentService service = Robolectric.buildService(BoleFBNotificationIntentService.class, started)
                .create().startCommand(0, 1).get();
        // The foreground notification must be on BoleNotification's channel, which the service
        // creates just before startForeground.
        assertEquals(BoleNotification.NOTIFICATION_CHANNEL,
                shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service's only visible trace of the intent is this log line with its action.
        assertTrue(ShadowLog.getLogsForTag("BoleFBNotification").get(0).msg.contains("com.example.ACTION_GIFT"));
    }

    @Test
    public void bitmapFromUrlAndNotificationTheme() throws Exception {
        HttpServer server = serve(Files.readAllBytes(new File(pngFile()).toPath()));
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A string that is not a URL yields null rather than an exception.
            assertNotNull(BoleNotification.getBitmapfromUrl(base + "/icon.png"));
            assertNull(BoleNotification.getBitmapfromUrl("not a url"));
        } finally {
            server.stop(0);
        }

        // The default template's title text is dark, so the notification theme is not dark.
        int color = BoleNotification.getNotificationColor(app);
        // Only red and alpha are checked. Red below 100 of 255 counts as dark text here, and a
        // non-zero alpha shows that a color was actually found.
        assertTrue(android.graphics.Color.red(color) < 100 && android.graphics.Color.alpha(color) > 0);
        assertFalse(BoleNotification.isDarkNotificationTheme(app));
    }

    /**
     * Starts an HTTP server on a free loopback port (port 0) that answers /icon.png with the given
     * bytes. The caller reads the port from getAddress and must stop the server.
     */
    private static HttpServer serve(byte[] png) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // The exact length is sent, so the client reads a fixed-length body. Closing the
            // stream in the try ends the exchange.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        return server;
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds. Each round idles the main looper,
     * so work posted to it can run. It returns null if nothing appears, and the callers then fail
     * when they read the result.
     */
    private Notification awaitNotification(int id) throws InterruptedException {
        for (int i = 0; i < 500 && notifications.getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return notifications.getNotification(id);
    }

    /**
     * Writes a blank 8 by 8 ARGB PNG to a temp file, deleted when the JVM exits, and returns its
     * absolute path. Each call makes a new file.
     */
    private static String pngFile() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        File file = File.createTempFile("img", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes.toByteArray());
        return file.getAbsolutePath();
    }
}
