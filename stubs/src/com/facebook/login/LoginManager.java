/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): login starts the
 * login screen for a result; an OK result with the user's "id", "name" and "email" extras logs in
 * (e-mail only when both asked for and given), a cancelled one cancels, any other is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager sInstance = new LoginManager();

    private Collection<String> mPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mPermissions = permissions;
        // Starts an activity for the action com.facebook.LOGIN, unlike the SDK, which opens its
        // own login screen, app or browser.
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the current token, unlike the SDK's logOut, which also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            callback.onError(new FacebookException(data == null ? "no login result" : data.getStringExtra("error")));
            return;
        }
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", data.getStringExtra("id"));
            profile.put("name", data.getStringExtra("name"));
            if (mPermissions.contains("email")) profile.put("email", data.getStringExtra("email"));
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        AccessToken token = new AccessToken(profile);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
