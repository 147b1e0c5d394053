// Stand-in for com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq from Huawei HMS IAP (not served by
// any registry).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
