package com.bz.bige;

import com.bz.bige.track.bzAnalytics;

/**
 * Declares the static native entry points through which Java passes objects, paths, versions and
 * events into the game engine. The setter methods hand Java-side managers and settings to native
 * code, and the event methods report purchase, sign-in, dialog, ad and login results. None of them
 * has a Java body, so the native library that implements them must be loaded before any call is
 * made.
 */
public class bigeJNI {
    public static native void nativeOnStart();
    public static native void nativeOnStop();
    public static native void nativeOnPause();
    public static native void nativeSetArchiveDir(String dir);
    public static native void nativeSetAndroidFile(bzAndroidFile filemgr);
    public static native void nativeSetOesRoot(bzOesRoot root);
    public static native void nativeSetStoreKitManager(bzStoreKitManager storekit);
    public static native void nativeOnPurchaseStateChange(int id, String serviceId, int state);
    public static native void nativeOnPurchaseError(String productIdentifier, int errorCode, String errorText, String itemId, int itemCount, int reason);
    public static native void nativeSetInitedStoreKit(boolean inited);

    public static native void nativeProductsRequest(String productId, String title, float price, String currencyCode, String description);

    /**
     * Receives 0 for a connected Play Games client and 1 for a failure or sign-out, as
     * BigeActivity sends them.
     */
    public static native void processGameCenterAuth(int result);
    public static native void nativeSetGCMID(String mid);
	public static native void nativeSetVersionString(String versionStr);
	/**
	 * Takes the numeric version code as a decimal string, while nativeSetVersionString takes the
	 * version name.
	 */
	public static native void nativeSetVersion(String version);

    /**
     * dir is 1 when the OK listener fires and 0 when the cancel listener fires; id is the
     * listener's assigned dialog id.
     */
    public static native void nativeOnClickDialogBox(int id, int dir);
    public static native void nativeOnAdmobVideoCompleted(String rewardType, int rewardAmount);
    public static native void nativeOnAdmobVideoClosed();
    public static native void nativeSetUnityAdManager(bzUnityAdManager ads);
    public static native void nativeSetAdmobManager(bzAdmobManager ads);
    public static native void nativeSetFacebookManager(bzFacebookManager facebook);
    /**
     * When success is false, the id, email and name arrive as empty strings.
     */
    public static native void nativeupdateLoginInfo(String loginId, String email, String name, boolean success);
    /**
     * Receives (true, false) on login success, (false, false) on cancel and (false, true) on
     * error.
     */
    public static native void nativechangeLoginState(boolean login, boolean isError);
    public static native void nativeOnVideoCompleted(String sessionId, boolean completed);
    public static native void nativeSetAnalytics(bzAnalytics analytics);

}
