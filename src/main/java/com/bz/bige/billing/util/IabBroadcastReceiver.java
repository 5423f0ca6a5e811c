/*
 * Logs the action of each broadcast it receives and does nothing else with the update.
 */
package com.bz.bige.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for the store's PURCHASES_UPDATED broadcast, which bzStoreKitManagerAndroid
 * unregisters on destroy.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * The action this receiver is meant to be registered for.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("IabBroadcastReceiver", "received " + intent.getAction());
    }
}
