/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt): hands the
 * login screen's activity result to the registered login callback.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled; the SDK's manager dispatches any registered
        // request code.
        if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) return false;
        LoginManager.getInstance().finishLogin(resultCode, data, mLoginCallback);
        return true;
    }
}
