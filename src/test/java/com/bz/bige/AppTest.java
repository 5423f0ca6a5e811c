/*
 * Base for Robolectric tests. launch builds AppActivity through create, start and resume, then
 * runs the main looper until it is idle. The log helpers read back INFO messages by tag, idling
 * first so that posted callbacks have already logged. Subclasses call launch before using activity
 * or controller.
 */
package com.bz.bige;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import org.cocos2dx.cpp.AppActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches AppActivity as the host does and reads what native code and the SDK stand-ins heard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    protected AppActivity launch() {
        // setup drives the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, which includes IabHelper's posted listener
        // calls and service connections.
        shadowOf(getMainLooper()).idle();
    }

    /** What was logged under tag, in order; bigeJNI's tag gives the calls native code received. */
    protected static List<String> logged(String tag) {
        idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only INFO entries count; debug, warning and error lines under the same tag are
            // skipped.
            if (item.type == Log.INFO) messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> nativeCalls() {
        return logged(ShadowBigeJNI.TAG);
    }

    /** The last n messages logged under tag, in order. */
    protected static List<String> lastLogged(String tag, int n) {
        List<String> messages = logged(tag);
        // n must not exceed the number of messages logged, or subList throws; the result is a view
        // of the freshly built list.
        return messages.subList(messages.size() - n, messages.size());
    }

    /** The last n calls native code received, in order. */
    protected static List<String> lastNativeCalls(int n) {
        return lastLogged(ShadowBigeJNI.TAG, n);
    }
}
