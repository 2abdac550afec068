/*
 * Checked exception that QuicklyRetryMode.onClosed treats as a token error, raising a SwitchEvent.
 */
package com.zaltatro.common.push.error;

public class TokenException extends Exception {
    public TokenException() {
        super();
    }

    public TokenException(String detailMessage) {
        super(detailMessage);
    }
}
