// Stand-in for com.huawei.hms.iap.entity.OwnedPurchasesReq from Huawei HMS IAP (not served by any
// registry).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;
    private String continuationToken;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
