/*
 * Maps a failed IAP call to a toast. Non-IAP exceptions and eight known status codes get a message
 * and return SOLVED. Any other code is returned unchanged, with no toast.
 */
package com.example.lingo.mine.huaweiCharge.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.iap.IapApiException;

/**
 * Tells the user about a failed Huawei IAP call. handle returns 0 when it has told the user, or the
 * status code for the caller to handle (60051 already owned, 60052 not owned, 60053 consumed, and
 * codes it does not know).
 */
public class ExceptionHandle {
    private static final String TAG = "ExceptionHandle";

    /**
     * 0 lies outside the 600xx codes listed here, so it cannot be mistaken for one of them.
     */
    public static final int SOLVED = 0;

    /**
     * The public codes can also be compared by callers; the private ones are used only inside
     * handle.
     */
    public static final int ORDER_STATE_CANCEL = 60000;
    private static final int ORDER_STATE_PARAM_ERROR = 60001;
    private static final int ORDER_STATE_PRODUCT_INVALID = 60003;
    private static final int ORDER_STATE_CALLS_FREQUENT = 60004;
    private static final int ORDER_STATE_NET_ERROR = 60005;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;
    private static final int ORDER_NOT_ACCEPT_AGREEMENT = 60055;

    public static int handle(Activity activity, Exception e) {
        // Anything other than IapApiException has no status code, so it gets a generic toast.
        if (!(e instanceof IapApiException)) {
            Log.e(TAG, "external error", e);
            Toast.makeText(activity, "External error", Toast.LENGTH_SHORT).show();
            return SOLVED;
        }
        int statusCode = ((IapApiException) e).getStatusCode();
        // Every IAP status is logged, including the ones passed back to the caller.
        Log.e(TAG, "IapApiException, statusCode: " + statusCode);
        String message;
        switch (statusCode) {
            case ORDER_STATE_CANCEL:
                message = "Order has been canceled!";
                break;
            case ORDER_STATE_PARAM_ERROR:
                message = "Order state param error!";
                break;
            case ORDER_STATE_PRODUCT_INVALID:
                message = "Product is invalid!";
                break;
            case ORDER_STATE_CALLS_FREQUENT:
                message = "Calls too frequently, please try again later!";
                break;
            case ORDER_STATE_NET_ERROR:
                message = "Network error, please check the network!";
                break;
            case ORDER_HWID_NOT_LOGIN:
                message = "Please sign in to your HUAWEI ID first!";
                break;
            case ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                message = "In-app purchases are not supported in your HUAWEI ID's region!";
                break;
            case ORDER_NOT_ACCEPT_AGREEMENT:
                message = "Please accept the Huawei payment agreement first!";
                break;
            default:
                // 60051 (already owned) and others: the caller decides.
                return statusCode;
        }
        // One toast serves all eight known codes.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return SOLVED;
    }
}
