/*
 * Stand-in for the AdMob SDK's rewarded video ad (an ad service, not rebuilt): a load answers on
 * the main looper; show opens the ad, plays it, rewards one "reward" and closes it.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;
    private boolean mLoaded = false;
    private int mLoads = 0;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mLoads++;
        Log.i("RewardedVideoAd", "loadAd(" + adUnitId + ") #" + mLoads);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                // Every load succeeds here, so onRewardedVideoAdFailedToLoad is never called.
                mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Runs every callback in turn within this call and never calls
     * onRewardedVideoAdLeftApplication, where the SDK shows a real ad over time.
     */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mListener.onRewarded(new RewardItem("reward", 1));
        mListener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
        Log.i("RewardedVideoAd", "pause");
    }

    public void resume(Context context) {
        Log.i("RewardedVideoAd", "resume");
    }
}
