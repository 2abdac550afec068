package com.zaltatro.common.network.protocol.check;

import com.zaltatro.common.network.ResponseCheckRules;

/**
 * Tells whether a response body has the form a CheckRule asks for.
 */
public interface ResponseChecker {

    boolean check(byte[] data);

    ResponseCheckRules.ResponseCheckType getType();
}
