// Stand-in for com.huawei.hms.iap.util.IapClientHelper from Huawei HMS IAP (not served by any
// registry).
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    /** The "returnCode" int extra of a result Intent; -1 when the Intent is null or lacks it. */
    public static int parseRespCodeFromIntent(Intent data) {
        if (data == null) {
            return -1;
        }
        return data.getIntExtra("returnCode", -1);
    }
}
