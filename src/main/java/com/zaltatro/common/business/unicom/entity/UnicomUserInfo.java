/*
 * Extends the order status with user details: whether a user exists, whether the SIM card matches,
 * a phone number, sync and old flags, a pop string and a product id. Only phoneNumber, sync and
 * pop have getters here; the other added fields can only be set through this class.
 */
package com.zaltatro.common.business.unicom.entity;

/**
 * 用户信息，包含当前点播包月信息
 * 
 */
public class UnicomUserInfo extends UnicomOrderStatus {

    // 有用户
    private boolean hasUser;

    private boolean sameSimcard;

    private String phoneNumber;

    private boolean sync;

    private boolean old;

    public void setHasUser(boolean hasUser) {
        this.hasUser = hasUser;
    }

    public void setSameSimcard(boolean sameSimcard) {
        this.sameSimcard = sameSimcard;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;

    }

    public void setOld(boolean old) {
        this.old = old;
    }

    private String pop;

    private String productId;

    public String getPop() {
        return pop;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
