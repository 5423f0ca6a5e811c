/*
 * Stand-in for the Facebook SDK's Graph "me" request (a sign-in service, not rebuilt): answers on
 * the main looper with the requested fields of the token's profile, or with no object when there
 * is no token to ask with, as a failed request does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null) {
                    mCallback.onCompleted(null, new GraphResponse(null));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    // With no fields parameter only the id is answered. The Graph API's /me gives
                    // id and name by default.
                    for (String field : mParameters.getString("fields", "id").split(",")) {
                        if (mToken.getProfile().has(field)) me.put(field, mToken.getProfile().get(field));
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
                mCallback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
