// Stand-in for com.huawei.hms.iap.entity.OwnedPurchasesResult from Huawei HMS IAP (not served by
// any registry).
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private List<String> inAppPurchaseDataList;
    private List<String> inAppSignature;
    private String continuationToken;

    /** JSON strings of the owned purchases, each readable with InAppPurchaseData. */
    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public void setInAppPurchaseDataList(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    /** Signatures, one per entry of getInAppPurchaseDataList at the same index. */
    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public void setInAppSignature(List<String> inAppSignature) {
        this.inAppSignature = inAppSignature;
    }

    /** Non-empty when more purchases remain to be fetched with it. */
    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
