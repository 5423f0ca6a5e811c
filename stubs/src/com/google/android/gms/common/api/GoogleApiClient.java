/*
 * Stand-in for Google Play services' GoogleApiClient (the Play Games sign-in service is not
 * served here): connect answers on the main looper, connected when the device has a Google
 * account, else failed with a sign-in resolution.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        /**
         * Never called here, since nothing in this client suspends a connection.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        /**
         * The api is ignored, so the client connects the same whatever is added.
         */
        public Builder addApi(String api) {
            return this;
        }

        /**
         * The scope is ignored too.
         */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private Account mAccount;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAccount != null) return;
                Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    mAccount = accounts[0];
                    mBuilder.mCallbacks.onConnected(null);
                } else {
                    Intent signIn = new Intent("com.google.android.gms.SIGN_IN")
                            .setPackage(mBuilder.mContext.getPackageName());
                    PendingIntent resolution = PendingIntent.getActivity(mBuilder.mContext, 0, signIn,
                            PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.mFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                }
            }
        });
    }

    public void disconnect() {
        mAccount = null;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    /** The signed-in account, or null; the Games stand-in reads the player from it. */
    public Account getAccount() {
        return mAccount;
    }
}
