/*
 * Plain holder for login credentials: uid, access token, refresh token, an expiry value and a
 * phone number. Every field starts as an empty string or 0 rather than null, and only the access
 * token and expiry have accessors.
 */
package com.zaltatro.common.useraccount.auth;

import android.text.TextUtils;

public class AccessToken {
    /**
     * 用户UID
     */
    private String uid;
    /**
     * 接口调用凭证
     */
    private String accessToken;

    private String refreshToken;

    /**
     * Kept exactly as set; this class does no unit conversion or clock comparison with it.
     */
    private long expiresIn;

    private String phoneNum;

    public AccessToken() {

        this.uid = "";
        this.accessToken = "";
        this.refreshToken = "";
        this.expiresIn = 0;
        this.phoneNum = "";
    }

    /**
     * TextUtils.isEmpty counts both null and "" as absent, so a token set to null also reports
     * false.
     */
    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(accessToken);
    }

    @Override
    public String toString() {
        // Joins all five fields in a fixed label order, with expiresIn printed as a decimal
        // number.
        return "uid: " + uid + ", access_token: " + accessToken
                + ", refresh_token: " + refreshToken + ", phone_num: "
                + phoneNum + ", expires_in: " + Long.toString(expiresIn);
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param mToken
     *            the mToken to set
     */
    public void setAccessToken(String mToken) {
        this.accessToken = mToken;
    }

    /**
     * @return the mExpiresTime
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * @param mExpiresTime
     *            the mExpiresTime to set
     */
    public void setExpiresIn(long mExpiresTime) {
        this.expiresIn = mExpiresTime;
    }

}
