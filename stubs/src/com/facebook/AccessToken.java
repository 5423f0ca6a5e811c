/*
 * Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt): the current
 * login, with the profile that the login screen gave, which the "me" request answers from.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken sCurrent;

    private final JSONObject mProfile;

    /**
     * Unlike the SDK's token, this one holds only a profile.
     */
    public AccessToken(JSONObject profile) {
        mProfile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public JSONObject getProfile() {
        return mProfile;
    }
}
