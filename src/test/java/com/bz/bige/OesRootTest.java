/*
 * Exercises bzOesRoot, the device helper the launched activity returns from getOesRoot(), against
 * Robolectric shadows. It covers device and telephony fields, locale and tablet detection, network
 * type codes, HTTP through a local server, toasts, vibration, opening URLs, volume, the wake lock,
 * message boxes and scheduled notifications. Each test launches first and configures the shadows
 * afterwards. That works because root reads the system services when each getter is called, as the
 * phone-type change in deviceInfo shows. Whatever root sends to native code is read back through
 * lastNativeCalls from AppTest.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class OesRootTest extends AppTest {
    @Test
    public void deviceInfo() {
        bzOesRoot root = launch().getOesRoot();
        // Reading the device id and line number requires READ_PHONE_STATE in Robolectric's
        // telephony shadow, so it is granted before those getters run.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("353918050000001");
        shadowOf(tm).setLine1Number("+15550100");
        shadowOf(tm).setNetworkOperatorName("Carrier");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Memory is given in bytes: 512 << 20 is 536,870,912 (512 MiB), and 2048 << 20 is 2 GiB.
        // root must pass these through unchanged.
        info.availMem = 512L << 20;
        info.totalMem = 2048L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        assertEquals(Build.DEVICE, root.getDeviceName());
        assertEquals(Build.MODEL, root.getDeviceModel());
        assertEquals("353918050000001", root.getDeviceID());
        assertEquals("+15550100", root.getPhoneNumber());
        assertEquals("Carrier", root.getNetworkOperatorName());
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        // With a SIP phone type, root returns an empty operator name even though the shadow still
        // holds "Carrier".
        assertEquals("", root.getNetworkOperatorName());
        assertEquals(35, root.getSDKVersion());
        assertEquals(35, root.getAndroidOsVersion());
        // The default English locale yields "en"; the next test shows that simplified Chinese
        // yields a script tag instead.
        assertEquals("en", root.getCountryCode());
        assertFalse(root.isTablet());
        assertEquals(512L << 20, root.getAvailMem());
        assertEquals(2048L << 20, root.getTotalMem());
        // 36 characters fits the hyphenated 8-4-4-4-12 form. The second call must return the same
        // value, so the id does not change between calls.
        String uuid = root.getUUID();
        assertEquals(36, uuid.length());
        assertEquals(uuid, root.getUUID());
    }

    @Test
    @Config(qualifiers = "zh-rCN-xlarge")
    public void simplifiedChineseTablet() {
        bzOesRoot root = launch().getOesRoot();
        assertEquals("zh-Hans", root.getCountryCode());
        assertTrue(root.isTablet());
    }

    @Test
    public void networkStatus() {
        bzOesRoot root = launch().getOesRoot();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // All network info is cleared first, so each later step adds one network and shows which
        // one takes precedence.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        cm.setActiveNetworkInfo(null);
        // 0 means no network at all.
        assertEquals(0, root.getNetworkStatus());
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET));
        // Only an active ethernet network gives 4.
        assertEquals(4, root.getNetworkStatus());
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI));
        // Wi-Fi info outranks the active ethernet network, giving 2.
        assertEquals(2, root.getNetworkStatus());
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE));
        // Mobile info gives 1 even though Wi-Fi is still connected, so mobile is checked before
        // Wi-Fi, and Wi-Fi before the active network.
        assertEquals(1, root.getNetworkStatus());
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void httpGetPostAndDownload() throws Exception {
        bzOesRoot root = launch().getOesRoot();
        final String[] posted = new String[1];
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /post records its body and echoes it after "got ". Any other path answers "hello " plus
        // the path and two newlines, and /missing answers with status 404.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/post")) posted[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (path.equals("/post") ? "got " + posted[0] : "hello " + path + "\n\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // With true, the reply comes back without its trailing blank lines. With false, the
            // result is an empty string, yet the request is still sent, as the recorded c=2 below
            // proves.
            assertEquals("hello /get", root.connectHttpServerAndReceiveStringViaGet(base + "/get", true));
            assertEquals("", root.connectHttpServerAndReceiveStringViaGet(base + "/get", false));
            // The é checks that the body is sent and read back as UTF-8.
            assertEquals("got a=1&b=\u00e9", root.connectHttpServerAndReceiveStringViaPost(base + "/post", "a=1&b=\u00e9", true));
            assertEquals("", root.connectHttpServerAndReceiveStringViaPost(base + "/post", "c=2", false));
            assertEquals("c=2", posted[0]);
            // The space in the path must reach the server as "/my file"; the file is written under
            // getFilesDir().
            assertTrue(root.downloadFileFromUrlWrapper(base + "/my file", "saved.txt"));
            // The download keeps the bytes as sent, trailing newlines included, unlike the string
            // getters.
            assertEquals("hello /my file\n\n", Files.readString(new File(activity.getFilesDir(), "saved.txt").toPath()));
            // A 404 reply makes the download report false.
            assertFalse(root.downloadFileFromUrlWrapper(base + "/missing", "missing.txt"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void toastVibrateUrlVolumeAndIdleTimer() {
        bzOesRoot root = launch().getOesRoot();
        // Duration code 4 gives LENGTH_LONG and 3 gives LENGTH_SHORT.
        root.showToast("long", 4);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        root.showToast("short", 3);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("short", ShadowToast.getTextOfLatestToast());

        root.vibrate();
        // vibrate() takes no length; 300 ms is the length it uses.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        root.openUrl("https://example.com/game");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/game", view.getDataString());

        // Volume is truncated, 7.9 to 7, not rounded. The zero delta makes the comparison exact.
        root.setSystemVolume(7.9f);
        assertEquals(7f, root.getSystemVolume(), 0f);

        // true acquires a wake lock and false releases that same lock.
        root.setIdleTimerDisabled(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        root.setIdleTimerDisabled(false);
        assertFalse(lock.isHeld());
    }

    @Test
    public void messageBoxesReportTheirButtonsWithTheirIds() {
        bzOesRoot root = launch().getOesRoot();
        // Each box gets the next id, starting at 1 after this launch. The id is returned at once,
        // before any button is pressed.
        assertEquals(1, root.showMessageBox("Title", "Message", "OK", "Cancel"));
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, root.showMessageBox("Second", "Message 2", "Yes", "No"));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(first).getTitle().toString());
        assertEquals("Message", shadowOf(first).getMessage().toString());
        assertEquals("Cancel", first.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Buttons are pressed out of id order, so the native calls follow the clicks. The negative
        // button reports 0 and the positive button reports 1.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An empty second label hides the negative button rather than showing a blank one.
        assertEquals(3, root.showMessageBox("Third", "Back", "OK", ""));
        AlertDialog third = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, third.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back reports 0, the same as the negative button, and closes the box.
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(List.of("nativeOnClickDialogBox(2, 0)", "nativeOnClickDialogBox(1, 1)", "nativeOnClickDialogBox(3, 0)"),
                lastNativeCalls(3));
        assertFalse(third.isShowing());
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        bzOesRoot root = launch().getOesRoot();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Read before scheduling so that now is a lower bound. The 1000 ms delta absorbs the time
        // the call takes.
        long now = System.currentTimeMillis();
        // The delay is in seconds: 60 becomes 60 × 1000 = 60000 ms after now.
        root.scheduleNotificationWithItem(7, "Energy full", "Come back and play", "Play", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);

        // Firing the alarm's PendingIntent and idling lets its target post the notification under
        // the same id, 7, that was scheduled.
        alarm.operation.send();
        idle();
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", posted.extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be BigeMain.app_icon_id, and tapping must open AppActivity.
        assertEquals(BigeMain.app_icon_id, posted.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling by id also removes the pending alarm, not just any posted notification.
        root.cancelNotification(7);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
