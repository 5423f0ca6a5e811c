/*
 * Checks that launching the activity hands its files folder, version, and helper objects to native
 * code, and cancels notifications left from an earlier run. It also checks that later lifecycle
 * callbacks and activity results reach the store kit manager, analytics and native code in a fixed
 * order. Both tests start with launch() from AppTest. They then read what native code received
 * through nativeCalls(), which records calls as text, and ShadowBigeJNI.received(), which returns
 * the object passed to a named native setter.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.bz.bige.track.bzAnalytics;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppTest {
    @Test
    public void launchHandsEverythingToNativeCode() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before launch; the size check at the end expects launch to have
        // cancelled it.
        nm.notify(3, new Notification());

        launch();

        List<String> calls = nativeCalls();
        assertTrue(calls.contains("nativeSetArchiveDir(" + activity.getFilesDir() + ")"));
        assertTrue(calls.contains("nativeSetVersion(10006)"));
        assertTrue(calls.contains("nativeSetVersionString(1.0.0)"));
        assertTrue(calls.contains("nativeOnStart()"));
        // assertSame requires the very objects the activity and BigeMain hold, not equal ones, so
        // native code and Java share one instance of each helper.
        assertSame(activity.getOesRoot(), ShadowBigeJNI.received("nativeSetOesRoot"));
        assertSame(BigeMain.androidFile, ShadowBigeJNI.received("nativeSetAndroidFile"));
        assertSame(BigeMain.mStoreKitManager, ShadowBigeJNI.received("nativeSetStoreKitManager"));
        assertSame(activity.mAnalytics, ShadowBigeJNI.received("nativeSetAnalytics"));
        // The ad and Facebook managers are only checked for presence here; SdkManagersTest takes
        // these same objects back from ShadowBigeJNI and drives them.
        assertNotNull(ShadowBigeJNI.received("nativeSetAdmobManager"));
        assertNotNull(ShadowBigeJNI.received("nativeSetFacebookManager"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void lifecycleReachesStoreKitAnalyticsAndNativeCode() {
        launch();
        final List<String> events = new ArrayList<String>();
        // Replaced after launch, so the start-up calls reach the real managers and only the later
        // lifecycle events are recorded in events.
        BigeMain.mStoreKitManager = new bzStoreKitManager(activity, activity.glView) {
            public void onStart() { events.add("store start"); }
            public void onStop() { events.add("store stop"); }
            public void onDestroy() { events.add("store destroy"); }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("store result " + requestCode);
                return false;
            }
        };
        activity.mAnalytics = new bzAnalytics(activity, activity.glView, "key") {
            public void onStart() { events.add("analytics start"); }
            public void onStop() { events.add("analytics stop"); }
        };
        // Acquires a wake lock, which the pause below must release and the resume must take again.
        activity.setIdleTimerDisabled(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        controller.pause();
        assertFalse(lock.isHeld());
        controller.stop();
        assertTrue(nativeCalls().contains("nativeOnStop()"));
        // restart runs onRestart and onStart before resume, which is where the store and analytics
        // "start" entries come from.
        controller.restart().resume();
        assertTrue(lock.isHeld());
        // The rewarded video ad must get pause and then resume as its last two logged calls.
        assertEquals(List.of("pause", "resume"), lastLogged("RewardedVideoAd", 2));

        // A sign-in result goes to the store kit first, then to sign-in (its error dialog) and Facebook.
        ((BigeMain) activity).onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ((BigeMain) activity).onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // The Facebook request code with a cancel reports (false, false), which SdkManagersTest
        // also expects for a plain cancel with no error.
        assertTrue(nativeCalls().contains("nativechangeLoginState(false, false)"));

        controller.pause().stop().destroy();
        // 64206 is LoginManager.REQUEST_CODE, so the store kit sees both results even though it
        // returns false. The first stop/start pair comes from the stop and restart above, and the
        // last stop and destroy from this chain. Pause adds no entry.
        assertEquals(List.of("store stop", "analytics stop", "store start", "analytics start",
                "store result 9001", "store result 64206", "store stop", "analytics stop", "store destroy"), events);
    }
}
