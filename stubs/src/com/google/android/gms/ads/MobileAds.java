/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt): hands out a rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize(" + applicationCode + ")");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on each call, unlike the SDK, which hands back one shared instance.
        return new RewardedVideoAd();
    }
}
