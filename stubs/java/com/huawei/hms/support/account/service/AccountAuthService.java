// Stand-in for com.huawei.hms.support.account.service.AccountAuthService from Huawei HMS Account
// Kit (not served by any registry).
package com.huawei.hms.support.account.service;

import android.content.Intent;

public interface AccountAuthService {
    /** The Intent to start for a result to sign in. */
    Intent getSignInIntent();
}
