// Stand-in for com.huawei.hms.support.account.AccountAuthManager from Huawei HMS Account Kit (not
// served by any registry). The sign-in Intent is a plain Intent with ACTION_SIGN_IN; whoever plays
// Huawei's part (a test) answers with a result Intent holding the account under the EXTRA_* keys.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    /** Action of the sign-in Intent. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.action.SIGN_IN";
    /** Boolean extra of the sign-in Intent: whether an ID token was asked for. */
    public static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";

    /** String extra of the result Intent; the account is there only when this is non-empty. */
    public static final String EXTRA_OPEN_ID = "openId";
    /** String extra of the result Intent. */
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    /** String extra of the result Intent. */
    public static final String EXTRA_ID_TOKEN = "idToken";
    /** Long (or int) extra of the result Intent. */
    public static final String EXTRA_EXPIRATION_TIME_SECS = "expirationTimeSecs";
    /** Int (or long) extra of the result Intent. */
    public static final String EXTRA_ACCOUNT_FLAG = "accountFlag";
    /** Int extra of a result Intent without account: the failure's status code (default 2012). */
    public static final String EXTRA_STATUS_CODE = "statusCode";

    /** Status code when there is no account: the user cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 2012;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        final boolean idTokenRequested = params.isIdTokenRequested();
        return new AccountAuthService() {
            @Override
            public Intent getSignInIntent() {
                Intent intent = new Intent(ACTION_SIGN_IN);
                intent.putExtra(EXTRA_ID_TOKEN_REQUESTED, idTokenRequested);
                return intent;
            }
        };
    }

    /**
     * Reads the account from the sign-in result Intent; fails with an ApiException when the Intent
     * is null (2012) or has no EXTRA_OPEN_ID (EXTRA_STATUS_CODE, default 2012).
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(
                    new Status(SIGN_IN_CANCELLED, "no sign-in result")));
        }
        String openId = data.getStringExtra(EXTRA_OPEN_ID);
        if (TextUtils.isEmpty(openId)) {
            int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return Task.forException(new ApiException(
                    new Status(statusCode, "no account in sign-in result")));
        }
        AuthAccount account = new AuthAccount();
        account.setOpenId(openId);
        account.setAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN));
        account.setIdToken(data.getStringExtra(EXTRA_ID_TOKEN));
        account.setExpirationTimeSecs(numberExtra(data, EXTRA_EXPIRATION_TIME_SECS).longValue());
        account.setAccountFlag(numberExtra(data, EXTRA_ACCOUNT_FLAG).intValue());
        return Task.forResult(account);
    }

    /** A numeric extra put as int or long; 0 when missing or not a number. */
    private static Number numberExtra(Intent data, String key) {
        Object value = data.getExtras().get(key);
        return value instanceof Number ? (Number) value : Integer.valueOf(0);
    }
}
