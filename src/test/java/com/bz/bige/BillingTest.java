/*
 * Tests the store kit manager and IabHelper under Robolectric: the store kit refusing with a
 * message about the public key, setup with no billing service, and a full round with
 * PlayBillingStandIn bound as the billing service. results collects every IabResult in arrival
 * order, so each index names a step. In the third test, index 0 is setup, 1 the cancel, and 2 the
 * forged purchase.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayBillingStandIn;
import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BillingTest extends AppTest {
    private final List<IabResult> results = new ArrayList<IabResult>();

    @Test
    public void storeKitRefusesWithoutThePublicKey() {
        launch();
        // The manager that AppActivity passed to bigeJNI.nativeSetStoreKitManager during launch.
        bzStoreKitManagerAndroid storeKit = (bzStoreKitManagerAndroid) ShadowBigeJNI.received("nativeSetStoreKitManager");
        RuntimeException refused = assertThrows(RuntimeException.class, storeKit::initStoreKit);
        assertTrue(refused.getMessage().contains("public key"));
        assertFalse(storeKit.isCanUseStore());
        assertFalse(storeKit.requestProductData("gem_pack"));
        // After the refusal, no product request reaches native code.
        assertFalse(nativeCalls().toString().contains("nativeProductsRequest"));
    }

    @Test
    public void setupFailsWithoutABillingService() {
        launch();
        // No resolve info is registered for the bind intent, so queryIntentServices finds nothing
        // and the listener runs synchronously; no idle is needed.
        new IabHelper(activity, "").startSetup(results::add);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results.get(0).getResponse());
    }

    @Test
    public void standInStoreListsProductsAndRefusesUnfinishedOrForgedPurchases() throws Exception {
        launch();
        PlayBillingStandIn store = new PlayBillingStandIn(activity);
        store.setProduct("gem_pack", "Gems", "$0.99", 990000, "USD");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName service = new ComponentName("com.android.vending", "InAppBillingService");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        // The resolve info makes queryIntentServices non-empty, so startSetup goes on to
        // bindService, which the next line answers with the store's binder.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);

        IabHelper helper = new IabHelper(activity, "");
        helper.startSetup(results::add);
        // Delivers onServiceConnected, which runs the setup listener.
        idle();
        assertTrue(results.get(0).isSuccess());
        // getLocalPrice calls the store synchronously: 990000 micros in USD, shown as "$0.99".
        assertEquals(990000, helper.getLocalPrice("gem_pack").getPriceAmountMicros());
        assertEquals("$0.99", helper.getLocalPrice("gem_pack").getPrice());
        assertNull(helper.getLocalPrice("unknown"));
        final Inventory[] inventory = new Inventory[1];
        // The inventory listener is posted, so idle must run before the result is read; the store
        // lists no purchases.
        helper.queryInventoryAsync((result, inv) -> inventory[0] = inv);
        idle();
        assertNull(inventory[0].getPurchase("gem_pack"));

        final List<Purchase> purchases = new ArrayList<Purchase>();
        IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        };
        helper.launchPurchaseFlow(activity, "gem_pack", 10001, listener, "gem_pack;1;2");
        // Robolectric records the intent sender that launchPurchaseFlow started, along with its
        // request code.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The first flow still holds the async slot, because it ends only in handleActivityResult.
        assertThrows(IabHelper.IabAsyncInProgressException.class,
                () -> helper.launchPurchaseFlow(activity, "gem_pack", 10001, listener, "again"));
        // A foreign request code returns false and leaves the flow open, so the next call with
        // 10001 still matches.
        assertFalse(helper.handleActivityResult(5000, Activity.RESULT_CANCELED, null));
        // Cancel is checked before null data, so this yields USER_CANCELLED and frees the slot for
        // the relaunch below.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, results.get(1).getResponse());

        helper.launchPurchaseFlow(activity, "gem_pack", 10001, listener, "gem_pack;1;2");
        // Well-formed data with an OK response code, whose signature doesn't verify.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_pack\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, forged));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(2).getResponse());
        // Every purchase listener call so far carried a null purchase.
        assertEquals(List.of(), purchases.stream().filter(p -> p != null).toList());
    }
}
