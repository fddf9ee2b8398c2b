/*
 * Parses the store's purchase JSON once in the constructor, which throws JSONException when the
 * text is not a JSON object. The getters then read fields on demand.
 */
package com.norsalio.Billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase: the purchase data (JSON) that the store returns, with its signature. */
public class Purchase {
    JSONObject mData;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mData = new JSONObject(jsonPurchaseInfo);
        mSignature = signature;
    }

    /**
     * The opt getters never throw: a missing field gives "" or 0. A purchase without productId is
     * therefore filed under "" in the inventory.
     */
    public String getOrderId() { return mData.optString("orderId"); }
    public String getPackageName() { return mData.optString("packageName"); }
    public String getSku() { return mData.optString("productId"); }
    public long getPurchaseTime() { return mData.optLong("purchaseTime"); }
    public int getPurchaseState() { return mData.optInt("purchaseState"); }
    public String getDeveloperPayload() { return mData.optString("developerPayload"); }
    public String getToken() { return mData.optString("purchaseToken"); }
    public String getSignature() { return mSignature; }
}
