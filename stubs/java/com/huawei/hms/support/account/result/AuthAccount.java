// Stand-in for com.huawei.hms.support.account.result.AuthAccount from Huawei HMS Account Kit (not
// served by any registry).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String openId;
    private String accessToken;
    private String idToken;
    private long expirationTimeSecs;
    private int accountFlag;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Null unless an ID token was asked for and given. */
    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public long getExpirationTimeSecs() {
        return expirationTimeSecs;
    }

    public void setExpirationTimeSecs(long expirationTimeSecs) {
        this.expirationTimeSecs = expirationTimeSecs;
    }

    /** 0 for a HUAWEI ID, 1 for an account signed in by phone number. */
    public int getAccountFlag() {
        return accountFlag;
    }

    public void setAccountFlag(int accountFlag) {
        this.accountFlag = accountFlag;
    }
}
