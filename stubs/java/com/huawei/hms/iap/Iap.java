// Stand-in for com.huawei.hms.iap.Iap from Huawei HMS IAP (not served by any registry). Its client
// is a store where nothing is paid: isEnvReady succeeds, createPurchaseIntent hands back a
// resolution Intent, the purchase result says cancelled (60000) and nothing is owned. Only tests
// change that, through the setTest... hooks below; each has a clear... reset, and resetTestHooks
// resets them all. Nothing in the app calls the hooks.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class Iap {
    /** Action of the Intent that createPurchaseIntent's Status resolves with. */
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";
    /** Action of the Intent that a 60050 (not signed in) failure's Status resolves with. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.iap.action.SIGN_IN";

    private static final int NOT_LOGGED_IN = 60050;
    private static final int CANCELLED = 60000;

    private static Integer testEnvReadyFailureCode;
    private static Integer testPurchaseIntentFailureCode;
    private static PurchaseResultInfo testPurchaseResult;
    private static OwnedPurchasesResult testOwnedPurchases;

    public static IapClient getIapClient(Activity activity) {
        return new StandInIapClient();
    }

    /**
     * Test hook: isEnvReady fails with an IapApiException of this status code (e.g. 60050 not
     * signed in, whose Status has an ACTION_SIGN_IN resolution, or 60054 region not supported).
     */
    public static void setTestEnvReadyFailure(int statusCode) {
        testEnvReadyFailureCode = statusCode;
    }

    public static void clearTestEnvReadyFailure() {
        testEnvReadyFailureCode = null;
    }

    /** Test hook: createPurchaseIntent fails with an IapApiException of this status code. */
    public static void setTestPurchaseIntentFailure(int statusCode) {
        testPurchaseIntentFailureCode = statusCode;
    }

    public static void clearTestPurchaseIntentFailure() {
        testPurchaseIntentFailureCode = null;
    }

    /**
     * Test hook: parsePurchaseResultInfoFromIntent answers this return code (0 paid, 60051 owned,
     * -1 failed...) with this purchase data JSON and signature.
     */
    public static void setTestPurchaseResult(int returnCode, String inAppPurchaseData,
            String inAppDataSignature) {
        PurchaseResultInfo info = new PurchaseResultInfo();
        info.setReturnCode(returnCode);
        info.setInAppPurchaseData(inAppPurchaseData);
        info.setInAppDataSignature(inAppDataSignature);
        testPurchaseResult = info;
    }

    public static void clearTestPurchaseResult() {
        testPurchaseResult = null;
    }

    /**
     * Test hook: obtainOwnedPurchases answers these purchase data JSON strings and their
     * signatures (same order), in one page.
     */
    public static void setTestOwnedPurchases(List<String> inAppPurchaseDataList,
            List<String> inAppSignatures) {
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        result.setInAppPurchaseDataList(new ArrayList<>(inAppPurchaseDataList));
        result.setInAppSignature(new ArrayList<>(inAppSignatures));
        testOwnedPurchases = result;
    }

    public static void clearTestOwnedPurchases() {
        testOwnedPurchases = null;
    }

    /** Resets every test hook, back to the unpaid store. */
    public static void resetTestHooks() {
        clearTestEnvReadyFailure();
        clearTestPurchaseIntentFailure();
        clearTestPurchaseResult();
        clearTestOwnedPurchases();
    }

    private static IapApiException failure(int statusCode) {
        Intent resolution = statusCode == NOT_LOGGED_IN ? new Intent(ACTION_SIGN_IN) : null;
        return new IapApiException(new Status(statusCode, "stand-in failure", resolution));
    }

    private static class StandInIapClient implements IapClient {
        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            if (testEnvReadyFailureCode != null) {
                return Task.forException(failure(testEnvReadyFailureCode));
            }
            return Task.forResult(new IsEnvReadyResult());
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            if (testPurchaseIntentFailureCode != null) {
                return Task.forException(failure(testPurchaseIntentFailureCode));
            }
            Intent intent = new Intent(ACTION_PURCHASE);
            intent.putExtra("productId", req.getProductId());
            intent.putExtra("priceType", req.getPriceType());
            intent.putExtra("developerPayload", req.getDeveloperPayload());
            PurchaseIntentResult result = new PurchaseIntentResult();
            result.setStatus(new Status(0, "success", intent));
            return Task.forResult(result);
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            if (testOwnedPurchases != null) {
                return Task.forResult(testOwnedPurchases);
            }
            OwnedPurchasesResult result = new OwnedPurchasesResult();
            result.setInAppPurchaseDataList(new ArrayList<>());
            result.setInAppSignature(new ArrayList<>());
            return Task.forResult(result);
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            return Task.forResult(new ConsumeOwnedPurchaseResult());
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            if (testPurchaseResult != null) {
                return testPurchaseResult;
            }
            PurchaseResultInfo info = new PurchaseResultInfo();
            info.setReturnCode(CANCELLED);
            return info;
        }
    }
}
