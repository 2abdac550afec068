/*
 * Holds the signed-in user's id, name, phone, email and member type exactly as passed to the
 * constructor; there are no setters, so changing any value means building a new instance.
 */
package com.zaltatro.common.useraccount.entity;

/**
 * The signed-in user's account data: id, names and member type.
 */
public class UserData {
    private int userId;
    private String userName;
    private String phone;
    private String email;
    private int memberType;

    public UserData(int userId, String userName, String phone, String email, int memberType) {
        this.userId = userId;
        this.userName = userName;
        this.phone = phone;
        this.email = email;
        this.memberType = memberType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public int getMemberType() {
        return memberType;
    }
}
