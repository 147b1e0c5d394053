// Stand-in for com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult from Huawei HMS IAP (not served
// by any registry). Callers only test for success, so it carries nothing.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
