package com.bz.bige;

import android.opengl.GLSurfaceView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Loads and shows a single rewarded video ad and reports reward and close events to native code.
 * The constructor initialises the ads SDK with the app id, registers itself as the listener and
 * starts the first load. Each load, show and readiness check is posted to the UI thread. mIsLoaded
 * is volatile because the UI thread and the load callback write it while callers on other threads
 * read it.
 */
public class bzAdmobManager implements RewardedVideoAdListener {

    private BigeMain mAppMain;
    private GLSurfaceView mGLview;
    private String mAdmobAppId;
    private String mAdmobAdUnitId;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Cleared when an ad starts showing, and set again by the load callback or a readiness check.
     */
    private volatile boolean mIsLoaded = false;

    public bzAdmobManager(BigeMain appMain, GLSurfaceView glview, String admobAppId, String admobAdUnitId){
        mAppMain = appMain;
        mGLview = glview;
        mAdmobAppId = admobAppId;
        mAdmobAdUnitId = admobAdUnitId;
        MobileAds.initialize(appMain, admobAppId);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mAppMain);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        mAppMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the request while an ad is already loaded, so repeated load requests do
                // not replace it.
                if(!mRewardedVideoAd.isLoaded()){
                    mRewardedVideoAd.loadAd(mAdmobAdUnitId, new AdRequest.Builder().build());
                }
            }
        });
    }

    void showAdmobAds() {
        mAppMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mRewardedVideoAd.isLoaded()){
                    // Cleared before showing, so the ad already in use is not reported as ready
                    // again.
                    mIsLoaded = false;
                    mRewardedVideoAd.show();
                }
            }
        });
    }

    boolean isCanShowAdmobAds() {
        mAppMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoaded = mRewardedVideoAd.isLoaded();
            }
        });
        // Returns the flag as it stands now; the check posted above updates it only for a later
        // call.
        return mIsLoaded;
    }

    void admobLoadRequest() {
        loadRewardedVideoAd();
    }

    /**
     * Passes the activity through to the ad so it can pause and resume with it.
     */
    public void onPause(){
        mRewardedVideoAd.pause(mAppMain);
    }

    public void onResume(){
        mRewardedVideoAd.resume(mAppMain);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        bigeJNI.nativeOnAdmobVideoClosed();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mIsLoaded = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Forwards the reward type and amount from the ad's reward item unchanged.
        bigeJNI.nativeOnAdmobVideoCompleted(reward.getType(), reward.getAmount());
    }

    @Override
    public void onRewardedVideoStarted() {
    }
}
