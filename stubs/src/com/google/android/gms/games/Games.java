/*
 * Stand-in for Google Play Games services (not served here): the leaderboard and achievement
 * screens as intents, submissions logged under the tag "Games", the player from the account.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    static final String TAG = "Games";

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore(" + leaderboardId + ", " + score + ")");
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "setSteps(" + id + ", " + numSteps + ")");
        }

        public static void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "unlock(" + id + ")");
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            // Gives the Google account's name, not a Play Games player id, and null while the
            // client is not connected.
            return client.isConnected() ? client.getAccount().name : null;
        }
    }
}
