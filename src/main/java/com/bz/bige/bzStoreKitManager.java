/*
 * Subclasses receive the activity and GL view in the constructor and implement the lifecycle and
 * activity-result hooks that BigeMain calls.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Base of the store kit managers that native code drives; BigeMain forwards its lifecycle and
 * activity results here unless isUseStoreKitActivity is set.
 */
public abstract class bzStoreKitManager {
    /**
     * Protected so that subclasses use the activity and the view directly.
     */
    protected BigeMain mAppMain;
    protected GLSurfaceView mGLview;

    public bzStoreKitManager(BigeMain appMain, GLSurfaceView glView) {
        mAppMain = appMain;
        mGLview = glView;
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Returns true when the result belonged to the store and is consumed.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
