package com.example.lingo.mine.huaweiCharge.common;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Calls Huawei IAP on an IapClient and passes each outcome to an IapApiCallback.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /**
     * Checks that the user's HUAWEI ID and region allow in-app purchases.
     */
    public static void isEnvReady(IapClient mClient,
            final IapApiCallback<IsEnvReadyResult> callback) {
        Log.i(TAG, "call isEnvReady");
        handOn(mClient.isEnvReady(), "isEnvReady", callback);
    }

    /**
     * Creates the purchase of productId; developerPayload (here the server's order id) comes back
     * in the purchase data. type is the IAP price type (0 consumable).
     */
    public static void createPurchaseIntent(IapClient mClient, String productId,
            String developerPayload, int type,
            final IapApiCallback<PurchaseIntentResult> callback) {
        Log.i(TAG, "call createPurchaseIntent");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(type);
        req.setDeveloperPayload(developerPayload);
        handOn(mClient.createPurchaseIntent(req), "createPurchaseIntent", callback);
    }

    /**
     * Starts the status's resolution (the checkout page) for a result under reqCode; logs and does
     * nothing else when there is no status or no resolution.
     */
    public static void startResolutionForResult(Activity activity, Status status, int reqCode) {
        if (status == null) {
            Log.e(TAG, "status is null");
            return;
        }
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, reqCode);
            } catch (IntentSender.SendIntentException exp) {
                Log.e(TAG, exp.getMessage());
            }
        } else {
            Log.e(TAG, "intent is null");
        }
    }

    /**
     * Fetches one page of the products of this price type that the user owns; continuationToken is
     * null for the first page.
     */
    public static void obtainOwnedPurchases(IapClient mClient, final int type,
            String continuationToken, final IapApiCallback<OwnedPurchasesResult> callback) {
        Log.i(TAG, "call obtainOwnedPurchases");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        req.setContinuationToken(continuationToken);
        handOn(mClient.obtainOwnedPurchases(req), "obtainOwnedPurchases, type=" + type, callback);
    }

    /**
     * Consumes a delivered consumable so that it can be bought again; the outcome is only logged.
     */
    public static void consumeOwnedPurchase(IapClient mClient, String purchaseToken) {
        Log.i(TAG, "call consumeOwnedPurchase");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "consumeOwnedPurchase fail, " + e.getMessage());
            }
        });
    }

    /**
     * Passes the task's outcome to the callback, logging it under call.
     */
    private static <T> void handOn(Task<T> task, String call, IapApiCallback<T> callback) {
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                Log.i(TAG, call + ", success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, call + ", fail");
                callback.onFail(e);
            }
        });
    }
}
