/*
 * Stand-in for the game's native library (C++, not in this repo): a Robolectric shadow of
 * bigeJNI that logs each call with its arguments under the tag "bigeJNI", e.g.
 * "nativeSetVersion(10006)", so tests and runs read what native code received; received() hands
 * back the objects of a method's last call, as native code would hold them.
 */
package com.bz.bige;

import android.util.Log;

import com.bz.bige.track.bzAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Every shadowed native method passes its arguments to log, which stores them in the static map
 * under the method name. Each call overwrites the previous one for that name, and nothing shown
 * clears the map. received returns only the first stored argument. It throws a
 * NullPointerException for a name never logged and an ArrayIndexOutOfBoundsException for
 * no-argument calls such as nativeOnStart. Primitive arguments are stored boxed, so received gives
 * an Integer, Float or Boolean for them.
 */
@Implements(bigeJNI.class)
public class ShadowBigeJNI {
    public static final String TAG = "bigeJNI";
    private static final Map<String, Object[]> sLastArgs = new HashMap<String, Object[]>();

    public static Object received(String name) {
        return sLastArgs.get(name)[0];
    }

    private static void log(String name, Object... args) {
        sLastArgs.put(name, args);
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    @Implementation
    protected static void nativeOnStart() {
        log("nativeOnStart");
    }

    @Implementation
    protected static void nativeOnStop() {
        log("nativeOnStop");
    }

    @Implementation
    protected static void nativeOnPause() {
        log("nativeOnPause");
    }

    @Implementation
    protected static void nativeSetArchiveDir(String dir) {
        log("nativeSetArchiveDir", dir);
    }

    @Implementation
    protected static void nativeSetAndroidFile(bzAndroidFile filemgr) {
        log("nativeSetAndroidFile", filemgr);
    }

    @Implementation
    protected static void nativeSetOesRoot(bzOesRoot root) {
        log("nativeSetOesRoot", root);
    }

    @Implementation
    protected static void nativeSetStoreKitManager(bzStoreKitManager storekit) {
        log("nativeSetStoreKitManager", storekit);
    }

    @Implementation
    protected static void nativeOnPurchaseStateChange(int id, String serviceId, int state) {
        log("nativeOnPurchaseStateChange", id, serviceId, state);
    }

    @Implementation
    protected static void nativeOnPurchaseError(String productIdentifier, int errorCode, String errorText, String itemId, int itemCount, int reason) {
        log("nativeOnPurchaseError", productIdentifier, errorCode, errorText, itemId, itemCount, reason);
    }

    @Implementation
    protected static void nativeSetInitedStoreKit(boolean inited) {
        log("nativeSetInitedStoreKit", inited);
    }

    @Implementation
    protected static void nativeProductsRequest(String productId, String title, float price, String currencyCode, String description) {
        log("nativeProductsRequest", productId, title, price, currencyCode, description);
    }

    @Implementation
    protected static void processGameCenterAuth(int result) {
        log("processGameCenterAuth", result);
    }

    @Implementation
    protected static void nativeSetGCMID(String mid) {
        log("nativeSetGCMID", mid);
    }

    @Implementation
    protected static void nativeSetVersionString(String versionStr) {
        log("nativeSetVersionString", versionStr);
    }

    @Implementation
    protected static void nativeSetVersion(String version) {
        log("nativeSetVersion", version);
    }

    @Implementation
    protected static void nativeOnClickDialogBox(int id, int dir) {
        log("nativeOnClickDialogBox", id, dir);
    }

    @Implementation
    protected static void nativeOnAdmobVideoCompleted(String rewardType, int rewardAmount) {
        log("nativeOnAdmobVideoCompleted", rewardType, rewardAmount);
    }

    @Implementation
    protected static void nativeOnAdmobVideoClosed() {
        log("nativeOnAdmobVideoClosed");
    }

    @Implementation
    protected static void nativeSetUnityAdManager(bzUnityAdManager ads) {
        log("nativeSetUnityAdManager", ads);
    }

    @Implementation
    protected static void nativeSetAdmobManager(bzAdmobManager ads) {
        log("nativeSetAdmobManager", ads);
    }

    @Implementation
    protected static void nativeSetFacebookManager(bzFacebookManager facebook) {
        log("nativeSetFacebookManager", facebook);
    }

    @Implementation
    protected static void nativeupdateLoginInfo(String loginId, String email, String name, boolean success) {
        log("nativeupdateLoginInfo", loginId, email, name, success);
    }

    @Implementation
    protected static void nativechangeLoginState(boolean login, boolean isError) {
        log("nativechangeLoginState", login, isError);
    }

    @Implementation
    protected static void nativeOnVideoCompleted(String sessionId, boolean completed) {
        log("nativeOnVideoCompleted", sessionId, completed);
    }

    @Implementation
    protected static void nativeSetAnalytics(bzAnalytics analytics) {
        log("nativeSetAnalytics", analytics);
    }
}
