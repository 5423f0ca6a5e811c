/*
 * Connects the game to Google Play Games services and exposes sign-in, scores, leaderboards and
 * achievements to the native engine. The client is built in onCreate, and gcSignIn sets flags and
 * then connects. The connection callbacks report the outcome through processGameCenterAuth, with 0
 * for connected and 1 for failed or signed out. A failed connection may start a resolution flow;
 * its result returns through onActivityResult under RC_SIGN_IN and triggers another connect.
 * Score, leaderboard and achievement calls do nothing unless the client is connected, and the
 * client is dropped in onStop and reconnected in onStart only after gcSignIn.
 */
package com.bz.bige;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import bz.zc.main.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BigeActivity extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code passed to the resolution flow and matched in onActivityResult to recognise its
     * result.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;

    final int RC_RESOLVE = 5000;
    // Request code for the leaderboard and achievement UIs
    final int RC_UNUSED = 5001;

    /**
     * True only between onConnected and the next failure or sign-out; it mirrors the 0/1 value
     * last sent to native code.
     */
    private boolean isSignedIn = false;
    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true, so the very first connection failure tries a resolution even without a sign-in
     * request; it is cleared after that attempt.
     */
    private boolean mAutoStartSignInFlow = true;
    /**
     * Set by gcSignIn so that a failure following an explicit request is always resolved.
     */
    private boolean mSignInClicked = false;
    /**
     * Set by gcSignIn and cleared by gcSignOut; while true, every onStart reconnects.
     */
    private boolean mRequireSigned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    public void gcReportScore(long hiscore, String ofId)
    {
        // Scores sent while disconnected are dropped, not queued.
        if(mGoogleApiClient.isConnected())
            Games.Leaderboards.submitScore(mGoogleApiClient, ofId, hiscore);
    }

    public void gcShowLeaderboard(String gcId) {
        if(mGoogleApiClient.isConnected()) {
            // An empty id opens the list of all leaderboards; gcId must not be null, since equals
            // is called on it.
            if (gcId.equals("")) {
                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
            } else {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, gcId), RC_UNUSED);
            }
        }
    }

    public void gcShowAchievement() {
        if(mGoogleApiClient.isConnected())
            startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
    }

    public void gcSubmitAchievement(String achid, double percentageComplete) {
        if(mGoogleApiClient.isConnected()){
            // The percentage is truncated to whole steps, so 99.9 sends 99; a value of 100 or more
            // also unlocks the achievement.
            Games.Achievements.setSteps(mGoogleApiClient, achid, (int) percentageComplete);
            if(percentageComplete >= 100)
                Games.Achievements.unlock(mGoogleApiClient, achid);
        }
    }

    public void gcSignIn(){
        // Flags are set before connecting so that a failure in this attempt is resolved and later
        // onStart calls reconnect.
        mRequireSigned = true;
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }

    public void gcSignOut(){
        mSignInClicked = false;
        mRequireSigned = false;
        // Native code is told of the sign-out only if the client was signed in, so repeated calls
        // report it once.
        if(isSignedIn()) {
            mGoogleApiClient.disconnect();
            isSignedIn = false;
            bigeJNI.processGameCenterAuth(1);
        }
    }

    public boolean isSignedIn(){
        return isSignedIn;
    }

    public String gcGetPlayerId(){
        return Games.Players.getCurrentPlayerId(mGoogleApiClient);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects only after gcSignIn, so a player who never asked to sign in is not prompted
        // on each start.
        if (mRequireSigned)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("BigeActivity", "onConnectionFailed " + connectionResult.toString());
        // Native code learns of the failure before any resolution starts; a later success arrives
        // through onConnected.
        isSignedIn = false;
        bigeJNI.processGameCenterAuth(1);

        // Attempt to resolve the connection failure using BaseGameUtils.
        // The R.string.sign_in_other_error value should reference a generic
        // error string in your strings.xml file, such as "There was
        // an issue with sign-in, please try again later."
        if (!mResolvingConnectionFailure && (mSignInClicked || mAutoStartSignInFlow)) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            // Stays true while the resolution activity is running, which blocks nested attempts
            // until onActivityResult clears it.
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, R.string.sign_in_other_error);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e("BigeActivity", "onConnected");
        isSignedIn = true;
        bigeJNI.processGameCenterAuth(0);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("BigeActivity", "onConnectionSuspended");
        // Reconnects at once after a suspension, without a user prompt.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        // Other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            // A successful resolution only makes connection possible, so connect is called again
            // to finish signing in.
            if (responseCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in
                // failed.
                BaseGameUtils.showActivityResultError(this,
                        requestCode, responseCode, R.string.sign_in_other_error);
            }
        }
    }
}
