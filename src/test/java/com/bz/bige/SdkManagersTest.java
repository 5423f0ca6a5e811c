/*
 * Drives the helper objects the activity hands to native code at launch, taking each one back from
 * ShadowBigeJNI: rewarded video, Facebook login, analytics, and the push token service. The
 * Facebook tests answer the login screen through Robolectric's receiveResult. The result's extras
 * carry the profile fields that the access token keeps. Native calls and the SDK logs kept by
 * AppTest record what each path sent.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bz.bige.track.bzAnalytics;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.cpp.MyFirebaseInstanceIDService;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SdkManagersTest extends AppTest {
    @Test
    public void rewardedVideoRewardsThenCloses() {
        launch();
        bzAdmobManager ads = (bzAdmobManager) ShadowBigeJNI.received("nativeSetAdmobManager");
        assertTrue(ads.isCanShowAdmobAds());
        ads.admobLoadRequest();
        idle();
        // Exactly one loadAd appears in the whole log, so launch itself does not load an ad.
        assertEquals(1, logged("RewardedVideoAd").stream().filter(m -> m.startsWith("loadAd")).count());

        ads.showAdmobAds();
        // Showing the ad first reports the reward (type "reward", amount 1) and then the close.
        // Afterwards no ad is ready until another load.
        assertEquals(List.of("nativeOnAdmobVideoCompleted(reward, 1)", "nativeOnAdmobVideoClosed()"),
                lastNativeCalls(2));
        assertFalse(ads.isCanShowAdmobAds());
    }

    /**
     * Starts the login screen and returns its intent so the test can answer it with a result.
     */
    private Intent login(bzFacebookManager facebook) {
        facebook.login();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void facebookLoginProfileAndLogout() {
        launch();
        bzFacebookManager facebook = (bzFacebookManager) ShadowBigeJNI.received("nativeSetFacebookManager");
        shadowOf(activity).receiveResult(login(facebook), Activity.RESULT_OK,
                new Intent().putExtra("id", "42").putExtra("name", "Ann").putExtra("email", "ann@example.com"));
        assertTrue(nativeCalls().contains("nativechangeLoginState(true, false)"));
        assertTrue(facebook.is_loginned());

        // Arguments arrive as id, email, name, then the logged-in flag.
        facebook.update_facebook_login_info();
        assertTrue(nativeCalls().contains("nativeupdateLoginInfo(42, ann@example.com, Ann, true)"));
        facebook.logout();
        assertFalse(facebook.is_loginned());
        facebook.update_facebook_login_info();
        // After logout every field is empty and the flag is false.
        assertEquals(List.of("nativeupdateLoginInfo(, , , false)"), lastNativeCalls(1));
    }

    @Test
    public void facebookCancelErrorAndMissingEmail() {
        launch();
        bzFacebookManager facebook = (bzFacebookManager) ShadowBigeJNI.received("nativeSetFacebookManager");
        // The current access token is static, so any token left by an earlier test is cleared
        // first.
        LoginManager.getInstance().logOut();
        shadowOf(activity).receiveResult(login(facebook), Activity.RESULT_CANCELED, null);
        // A cancel gives (false, false) and an error extra gives (false, true), so the second
        // argument marks an error.
        shadowOf(activity).receiveResult(login(facebook), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertFalse(facebook.is_loginned());
        // A profile without an email still logs in. The profile update, however, reports empty
        // fields and false, the same as when nobody is logged in.
        shadowOf(activity).receiveResult(login(facebook), Activity.RESULT_OK,
                new Intent().putExtra("id", "7").putExtra("name", "Bo"));
        facebook.update_facebook_login_info();

        assertEquals(List.of("nativechangeLoginState(false, false)", "nativechangeLoginState(false, true)",
                "nativechangeLoginState(true, false)", "nativeupdateLoginInfo(, , , false)"),
                lastNativeCalls(4));
    }

    @Test
    public void analyticsReachFlurry() {
        launch();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 300 MiB free in bytes. The check-memory event must report VALUE=300, so the bytes are
        // divided by 2^20.
        info.availMem = 300L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        bzAnalytics analytics = (bzAnalytics) ShadowBigeJNI.received("nativeSetAnalytics");
        analytics.analyticsTrackPage("menu");
        // With true, TrackPage2 logs the page and then a check-memory event naming that page.
        analytics.analyticsTrackPage2("shop", true);
        // Category, action, label and value become the Flurry event name, ID, NAME and VALUE.
        analytics.analyticsTrackEvent("stage", "clear", "stage 3", 5);
        analytics.analyticsBuyItem("gems", "gem_pack", "Gem pack", 2, 0.99);
        assertEquals(List.of("page {ID=menu, NAME=, VALUE=0}", "page {ID=shop, NAME=, VALUE=0}",
                "check memory {ID=check free, NAME=shop, VALUE=300}", "stage {ID=clear, NAME=stage 3, VALUE=5}",
                "ANALYTICS_BUY {CATEGORY=gems, CATEGORY_ID=2, ITEM_NAME=Gem pack, PRICE=0.99, PRODUCT_ID=gem_pack}"),
                lastLogged("FlurryAgent", 5));
    }

    @Test
    public void refreshedPushTokenReachesNativeCode() {
        launch();
        // Creating and starting the instance-id service runs its token path. The token sent to
        // native code must equal FirebaseInstanceId's current token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(nativeCalls().contains("nativeSetGCMID(" + FirebaseInstanceId.getInstance().getToken() + ")"));
    }
}
