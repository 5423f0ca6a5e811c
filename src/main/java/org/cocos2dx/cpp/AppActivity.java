/*
 * Sets the icon and main-activity class before the base onCreate runs. It then builds the store
 * kit, analytics, AdMob and Facebook managers around the GL view and registers each with native
 * code through bigeJNI. It also forwards activity results to the Facebook manager, and pause and
 * resume to the AdMob manager.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.bzAdmobManager;
import com.bz.bige.bzFacebookManager;
import com.bz.bige.track.bzAnalytics;

import bz.zc.main.R;

/**
 * The launcher activity: creates the managers and hands each to native code.
 */
public class AppActivity extends BigeMain {
    private bzAdmobManager mAdmobManager;
    private bzFacebookManager mFacebookManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already has both values when its onCreate
        // runs.
        app_icon_id = R.drawable.icon;
        setMainActivityClass(AppActivity.class);
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; every manager below is built with this view.
        glView = getGLSurfaceView();

        mStoreKitManager = new bzStoreKitManagerAndroid(this, glView);
        // Each manager is registered right after it is built, in this order: store kit, analytics,
        // AdMob, Facebook.
        bigeJNI.nativeSetStoreKitManager(mStoreKitManager);
        mAnalytics = new bzAnalytics(this, glView, getString(R.string.flurry_api_key));
        bigeJNI.nativeSetAnalytics(mAnalytics);
        mAdmobManager = new bzAdmobManager(this, glView, getString(R.string.admob_app_id),
                getString(R.string.admob_ad_unit_id));
        bigeJNI.nativeSetAdmobManager(mAdmobManager);
        mFacebookManager = new bzFacebookManager(this, glView);
        bigeJNI.nativeSetFacebookManager(mFacebookManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so BigeMain's forwarding sees the result before the Facebook manager
        // does.
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdmobManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdmobManager.onResume();
    }
}
