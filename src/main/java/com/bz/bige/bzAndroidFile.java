/*
 * Holds the asset manager, context and extension-APK flag passed to its constructor, and adds no
 * behaviour of its own in Java.
 */
package com.bz.bige;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * The asset and file access that BigeMain hands to native code at launch.
 */
public class bzAndroidFile {
    private AssetManager mAssetManager;
    private Context mContext;
    private boolean mUseExtensionApk;

    public bzAndroidFile(AssetManager assetManager, Context context, boolean useExtensionApk) {
        mAssetManager = assetManager;
        mContext = context;
        mUseExtensionApk = useExtensionApk;
    }
}
