/*
 * Tests the Play Games calls on bzOesRoot. Sign-in succeeds only when a Google account is on the
 * device and is reported to native code as processGameCenterAuth(0); failure or sign-out reports
 * 1. While signed in, scores, achievements and board screens reach the games client, whose calls
 * AppTest logs under "Games". After sign-out they are dropped, even across a stop and restart. A
 * failed sign-in starts a resolution with request code 9001, and only an OK result retries it.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class PlayGamesTest extends AppTest {
    /**
     * A com.google account is what lets gcSignIn succeed in these tests.
     */
    private void addAccount() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
    }

    @Test
    public void signedInPlayerReportsScoresAchievementsAndShowsBoards() {
        bzOesRoot root = launch().getOesRoot();
        addAccount();
        root.gcSignIn();
        assertTrue(nativeCalls().contains("processGameCenterAuth(0)"));
        assertTrue(root.gcIsSignedIn());
        assertEquals("player@example.com", root.gcGetPlayerId());

        root.gcReportScore(1200, "board_1");
        // Percentages become steps by truncation, so 99.9 gives 99. Reaching 100 also unlocks the
        // achievement.
        root.gcSubmitAchievement("ach_1", 99.9);
        root.gcSubmitAchievement("ach_2", 100);
        assertEquals(List.of("submitScore(board_1, 1200)", "setSteps(ach_1, 99)", "setSteps(ach_2, 100)", "unlock(ach_2)"),
                logged("Games"));

        ShadowActivity shadow = shadowOf(activity);
        root.gcShowLeaderboard("board_1");
        Intent board = shadow.getNextStartedActivity();
        assertEquals("board_1", board.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // An empty id opens the list of all boards instead of a single board.
        root.gcShowLeaderboard("");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadow.getNextStartedActivity().getAction());
        root.gcShowAchievement();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadow.getNextStartedActivity().getAction());

        root.gcSignOut();
        assertEquals(List.of("processGameCenterAuth(1)"), lastNativeCalls(1));
        assertFalse(root.gcIsSignedIn());
        // A full stop/start cycle does not sign the player back in after an explicit sign-out.
        controller.pause().stop().start().resume();
        idle();
        assertFalse(root.gcIsSignedIn());
        root.gcReportScore(1300, "board_1");
        root.gcShowAchievement();
        // Still four entries: neither the score nor the achievements screen went out after
        // sign-out.
        assertEquals(4, logged("Games").size());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void failedSignInStartsResolutionAndRetriesOnlyOnOk() {
        bzOesRoot root = launch().getOesRoot();
        root.gcSignIn();
        assertTrue(nativeCalls().contains("processGameCenterAuth(1)"));
        assertFalse(root.gcIsSignedIn());
        // With no account, sign-in fails and starts the resolution with request code 9001.
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        ((BigeMain) activity).onActivityResult(9001, Activity.RESULT_CANCELED, null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(bz.zc.main.R.string.sign_in_other_error), shadowOf(error).getMessage().toString());
        // A cancelled resolution shows the error and does not retry.
        assertFalse(nativeCalls().contains("processGameCenterAuth(0)"));

        addAccount();
        ((BigeMain) activity).onActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(nativeCalls().contains("processGameCenterAuth(0)"));
        assertTrue(root.gcIsSignedIn());
    }
}
