/*
 * Parses the store's purchase JSON once, in the constructor, into final fields, and keeps the raw
 * JSON and signature beside them.
 */
package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the store reports it: its JSON and that JSON's signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * Only malformed JSON throws. A missing field becomes "" (or 0 for purchaseTime) through
     * optString and optLong, so IabHelper.consumeAsync sees an empty token rather than null.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Kept exactly as received; IabHelper verifies the signature over this same text.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
