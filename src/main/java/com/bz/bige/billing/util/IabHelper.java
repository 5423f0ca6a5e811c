/*
 * Binds Google Play's billing service and turns its bundle replies into IabResult, Inventory,
 * Purchase and SkuDetails objects. startSetup must succeed first, because mService is set only in
 * onServiceConnected and every later call goes through it. Query, purchase and consume each claim
 * the single async slot with flagStartAsync and give it back with flagEndAsync. Query and consume
 * make their store calls on the caller's thread and post only the listener call. The purchase flow
 * stays open until the host forwards its activity result to handleActivityResult. Disposal unbinds
 * the service, or waits for an open operation to end.
 */
package com.bz.bige.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives Google Play's in-app billing service (version 3): binds it, queries owned purchases and
 * product details, starts the buy screen and reads its result, and consumes purchases. Every
 * purchase's signature is verified with the app's public key; one that doesn't verify is refused.
 * One async operation runs at a time, and its result is posted to the main looper.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the store; the negative IABHELPER_ codes below mark failures
     * detected by this class itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Billing API version sent with every store call; setup asks isBillingSupported about this
     * version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key under which store reply bundles, and the buy screen's result extras, carry the response
     * code.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by flagStartAsync when an operation already holds the async slot; in that case
     * nothing is started.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Query and consume listeners run on the main thread through this handler, whichever thread
     * made the call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by dispose and never cleared: a service that connects afterwards is ignored, and posted
     * listener calls are dropped.
     */
    private boolean mDisposed = false;
    /**
     * Set when disposeWhenFinished finds an operation open; flagEndAsync then performs the
     * disposal.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Name of the open async operation, or null when none is open; it also supplies the text of
     * IabAsyncInProgressException.
     */
    private String mAsyncOperation = null;
    /**
     * Request code and listener of the open purchase flow. handleActivityResult claims a result
     * only when the code matches and the listener is set, and it clears the listener so each
     * result is taken once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding and unbinding both use this one application context for the helper's whole life.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    /**
     * Binds the billing service; the listener hears whether in-app billing is supported, or a
     * failure at once when the device has no billing service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // No service answers the bind intent, so the listener hears BILLING_UNAVAILABLE
        // synchronously, nothing is bound, and mService stays null.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mService stays null until the system reconnects, which runs onServiceConnected
                // and the setup listener again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is dropped without calling the listener.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // The result carries the store's own code, so any non-zero reply, not only 3,
                    // makes setup a failure.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }
        };
        // The listener is not called here; it runs later from onServiceConnected.
        mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Disposes now, or when the async operation under way ends.
     */
    public void disposeWhenFinished() {
        // An open operation defers disposal to flagEndAsync. A purchase listener is still called,
        // since handleActivityResult has already copied it. Query and consume listeners are
        // dropped, because mDisposed is set before their check.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        mDisposed = true;
        // Unbinds only if startSetup got as far as binding; a setup that found no service left
        // mServiceConn null.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Rejects a second operation while one is open, before any store call is made.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
        // Completes a disposal that disposeWhenFinished deferred.
        if (mDisposeAfterAsync) dispose();
    }

    /**
     * Queries the owned purchases, and the details of their products, into an Inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Claimed before any store call and released only in the posted runnable, so a second
        // async call made before the main looper runs that runnable throws.
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        IabResult result;
        try {
            // Runs synchronously on the calling thread, with a null continuation token.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Error refreshing inventory (querying owned items).");
            } else {
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                ArrayList<String> skus = new ArrayList<String>();
                // The two lists are paired by index: entry i of the signature list signs entry i
                // of the data list.
                for (int i = 0; i < data.size(); i++) {
                    // A purchase that fails verification is logged and left out, so neither it nor
                    // its sku reaches the Inventory.
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        Purchase p = new Purchase(data.get(i), signatures.get(i));
                        inv.addPurchase(p);
                        skus.add(p.getSku());
                    } else {
                        Log.w(mDebugTag, "Purchase signature verification failed; not adding: " + data.get(i));
                    }
                }
                // Details are requested only for the verified owned skus.
                for (SkuDetails d : querySkuDetails(skus)) inv.addSkuDetails(d);
                // Still OK when the details lookup failed, because querySkuDetails returns an
                // empty list on a store error.
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        mMainHandler.post(new Runnable() {
            public void run() {
                // The slot is freed before the listener runs, so the listener may start the next
                // operation.
                flagEndAsync();
                // Skipped once the helper is disposed, including by a deferred disposal that
                // flagEndAsync has just run.
                if (!mDisposed) listener.onQueryInventoryFinished(finalResult, inv);
            }
        });
    }

    private List<SkuDetails> querySkuDetails(ArrayList<String> skus) throws RemoteException, JSONException {
        List<SkuDetails> list = new ArrayList<SkuDetails>();
        // With no skus, the store is not called at all.
        if (skus.isEmpty()) return list;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        // A store error gives an empty list, not an exception, so callers can't tell it apart from
        // an sku the store doesn't list.
        if (getResponseCode(details) != BILLING_RESPONSE_RESULT_OK) return list;
        // Each JSON entry becomes a SkuDetails; a malformed entry throws JSONException out of this
        // method.
        for (String json : details.getStringArrayList("DETAILS_LIST")) list.add(new SkuDetails(json));
        return list;
    }

    /**
     * One product's details from the store, or null when it lists none.
     */
    public SkuDetails getLocalPrice(String sku) throws RemoteException, JSONException {
        // Calls the store synchronously and takes no async slot, so it can run while another
        // operation is open.
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);
        List<SkuDetails> list = querySkuDetails(skus);
        // Null both when the store doesn't list the sku and when the details query failed.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Starts the store's buy screen for the sku; its result comes back through
     * handleActivityResult. A failure to start reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // extraData goes to the store unchanged as the purchase's developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Saved before the buy screen starts, so handleActivityResult can match its
                // result.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the slot still held; handleActivityResult releases it.
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure to start frees the slot before the listener hears it, synchronously and
        // with a null purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the buy screen's result: true when requestCode is the purchase flow's own. The purchase
     * reaches the listener only when the store completed it and its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or no open flow, returns false and leaves the flow open, so the
        // matching result can still arrive.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The slot is freed before the result is worked out, so every branch below leaves the
        // helper ready for another operation.
        flagEndAsync();

        Purchase purchase = null;
        IabResult result;
        // Read up front. Null data, or extras without RESPONSE_CODE, give 0, so only the null-data
        // branch below catches a missing result.
        int response = getResponseCode(data == null ? null : data.getExtras());
        // Branch order decides the code. A cancel wins even with null data, so
        // handleActivityResult(10001, RESULT_CANCELED, null) gives USER_CANCELLED. After that come
        // null data, then any result code other than OK, then a non-zero store response.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase finished: " + result);
        // The listener runs synchronously on the caller's thread; purchase is non-null only on the
        // success branch.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claims the slot even when the token is missing; the posted runnable releases it in
        // either case.
        flagStartAsync("consume");
        IabResult result;
        String token = purchase.getToken();
        // Purchase stores "" when its JSON has no purchaseToken, so this is the missing-token
        // case, and the store is not called.
        if (token.isEmpty()) {
            result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        } else {
            try {
                // Synchronous store call on the calling thread; only the listener call is posted.
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
            }
        }
        final IabResult finalResult = result;
        mMainHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                // Dropped after disposal, as with the inventory listener.
                if (!mDisposed) listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static int getResponseCode(Bundle b) {
        // A null bundle or a missing key counts as 0 (OK); any Number, Integer or Long, is
        // narrowed with intValue.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True only when signature is the store's signature of signedData under the app's key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every call. A bad key, bad base64 or any other exception falls
            // into the catch and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature is checked over the UTF-8 bytes of the data string exactly as the
            // store sent it.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(mDebugTag, "Signature verification failed: " + e);
            return false;
        }
    }
}
