package com.bz.bige;

/**
 * Unity Ads manager type that bigeJNI.nativeSetUnityAdManager accepts; this build shows rewarded
 * video through bzAdmobManager instead.
 */
public class bzUnityAdManager {
}
