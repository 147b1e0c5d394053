// Stand-in for com.huawei.hmf.tasks.OnFailureListener from Huawei HMS Core (not served by any
// registry).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
