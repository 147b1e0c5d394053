// Stand-in for com.huawei.hms.iap.entity.PurchaseIntentResult from Huawei HMS IAP (not served by
// any registry).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
