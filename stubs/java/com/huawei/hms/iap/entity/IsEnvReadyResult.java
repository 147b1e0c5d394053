// Stand-in for com.huawei.hms.iap.entity.IsEnvReadyResult from Huawei HMS IAP (not served by any
// registry). Callers only test for success, so it carries nothing.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
