/*
 * Guard that throws NullPointerException with the given message when a value is null, and
 * otherwise returns the value.
 */
package com.zaltatro.framework.preconditions;

public final class Preconditions {

    //检查变量不能为空
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
