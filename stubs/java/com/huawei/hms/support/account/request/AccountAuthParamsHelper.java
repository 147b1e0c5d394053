// Stand-in for com.huawei.hms.support.account.request.AccountAuthParamsHelper from Huawei HMS
// Account Kit (not served by any registry).
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean idTokenRequested;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.idTokenRequested = params.isIdTokenRequested();
    }

    /** Asks for an ID token in the sign-in result. */
    public AccountAuthParamsHelper setIdToken() {
        idTokenRequested = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idTokenRequested);
    }
}
