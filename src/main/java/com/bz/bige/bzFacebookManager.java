package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Facebook login for the game and passes the outcome and the user's profile to native
 * code. The constructor registers a login callback whose success, cancel and error branches each
 * queue nativechangeLoginState on the GL thread. The activity must forward its results through
 * onActivityResult so the SDK can deliver those callbacks. login asks for profile, email and
 * friends read permissions, and is_loginned and logout depend only on whether a current access
 * token exists. update_facebook_login_info fetches the current user's id, email and name and
 * reports them on the GL thread.
 */
public class bzFacebookManager {
    /**
     * Routes activity results to the login callback registered in the constructor.
     */
    CallbackManager callbackManager;
    private BigeMain mAppMain;
    private GLSurfaceView mGLview;

    public bzFacebookManager(final BigeMain appMain, final GLSurfaceView glview) {
        mAppMain = appMain;
        mGLview = glview;

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Each result is queued to the GL thread so native code is called on the
                        // renderer thread.
                        mGLview.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                               bigeJNI.nativechangeLoginState(true, false);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        mGLview.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                bigeJNI.nativechangeLoginState(false, false);
                            }
                        });
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        mGLview.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                bigeJNI.nativechangeLoginState(false, true);
                            }
                        });
                    }
                });
    }

    /**
     * Must be called from the activity's onActivityResult; without it the login callbacks never
     * run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

     void login() {
        LoginManager.getInstance().logInWithReadPermissions(mAppMain, Arrays.asList("public_profile", "email", "user_friends"));
    }

     boolean is_loginned() {
        // Login state is decided only by whether a current access token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            return true;
        } else {
            return false;
        }
    }

     void logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Overwritten by each completed request; the GL runnable reads whatever value is current when
     * it runs.
     */
    private JSONObject _graphObject;
    void update_facebook_login_info() {
        final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Kept in a field so the runnable on the GL thread can read it.
                        // A failed request gives no object; it reads as an empty profile.
                        _graphObject = object != null ? object : new JSONObject();
                        mGLview.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                boolean isSuccess = false;
                                try {
                                    // getString throws JSONException for a missing key, so a
                                    // profile without an email reports all three fields empty with
                                    // success false.
                                    String id = _graphObject.getString("id");
                                    String email = _graphObject.getString("email");
                                    String name = _graphObject.getString("name");

                                    bigeJNI.nativeupdateLoginInfo(id, email, name, true);
                                    isSuccess = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(!isSuccess)
                                {
                                    bigeJNI.nativeupdateLoginInfo("", "", "", false);
                                }
                            }
                        });
                    }
                });

        Bundle parameters = new Bundle();
        // Requests exactly the three fields read in the callback.
        parameters.putString("fields", "id,email,name");
        request.setParameters(parameters);
        // The request runs in the background; its result arrives later through onCompleted.
        request.executeAsync();
    }
}
