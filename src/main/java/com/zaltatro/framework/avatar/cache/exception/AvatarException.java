/*
 * Checked exception that holds only a detail message, with no cause.
 */
package com.zaltatro.framework.avatar.cache.exception;

public class AvatarException extends Exception {
    public AvatarException(String detailMessage) {
        super(detailMessage);
    }
}
