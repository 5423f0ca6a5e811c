/*
 * Stand-in for the Flurry analytics SDK (its service is out of reach): logs each event with its
 * parameters under the tag "FlurryAgent" in place of sending it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
    static final String TAG = "FlurryAgent";

    public static class Builder {
        private boolean mLogEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        /**
         * Only logs, unlike the SDK's build, which also starts the agent with this key.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "build(" + apiKey + ", log " + mLogEnabled + ")");
        }
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + new TreeMap<String, String>(parameters));
    }
}
