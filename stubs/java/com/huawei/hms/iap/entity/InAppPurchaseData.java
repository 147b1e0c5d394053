// Stand-in for com.huawei.hms.iap.entity.InAppPurchaseData from Huawei HMS IAP (not served by any
// registry). Reads the purchase JSON fields productId, purchaseToken, developerPayload and
// purchaseState.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int purchaseState;

    public InAppPurchaseData(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        productId = json.optString("productId", null);
        purchaseToken = json.optString("purchaseToken", null);
        developerPayload = json.optString("developerPayload", null);
        purchaseState = json.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** 0 purchased, 1 cancelled, 2 refunded, -1 when the JSON has no purchaseState. */
    public int getPurchaseState() {
        return purchaseState;
    }
}
