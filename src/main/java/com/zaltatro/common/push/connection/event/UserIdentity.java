/*
 * Value holding a user id, token and user type. Two identities are equal when uid and userType
 * match, whatever their tokens, and hashCode uses the same two fields.
 */
package com.zaltatro.common.push.connection.event;

/**
 * 用户身份标示
 */
public final class UserIdentity {
    /**
     * 用户id
     */
    public final int uid;
    /**
     * 用户token
     */
    public final String token;

    public int userType = 0;

    public UserIdentity(int userid, String token, int userType) {
        this.uid = userid;
        this.token = token;
        this.userType = userType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserIdentity userState = (UserIdentity) o;

        if (uid != userState.uid) return false;
        if (userType != userState.userType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return 31 * uid + userType;
    }
}
