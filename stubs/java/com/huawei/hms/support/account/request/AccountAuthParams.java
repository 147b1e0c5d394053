// Stand-in for com.huawei.hms.support.account.request.AccountAuthParams from Huawei HMS Account
// Kit (not served by any registry).
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    /** Default sign-in parameters: open id and profile, no ID token. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    private final boolean idTokenRequested;

    AccountAuthParams(boolean idTokenRequested) {
        this.idTokenRequested = idTokenRequested;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }
}
