/*
 * Parses one entry of the store's DETAILS_LIST in the constructor; IabHelper builds these in
 * querySkuDetails, and Inventory keys them by getSku.
 */
package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mTitle;
    private final String mPrice;
    /**
     * Price in millionths of the currency unit, so 990000 with USD is 0.99 dollars, which the
     * store's formatted price shows as "$0.99".
     */
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    /**
     * Only malformed JSON throws; missing keys read as "" or 0.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
