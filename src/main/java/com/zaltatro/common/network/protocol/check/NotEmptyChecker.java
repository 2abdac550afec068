package com.zaltatro.common.network.protocol.check;

import com.zaltatro.common.network.ResponseCheckRules;

public class NotEmptyChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] data) {
        return data != null && data.length > 0;
    }

    @Override
    public ResponseCheckRules.ResponseCheckType getType() {
        return ResponseCheckRules.ResponseCheckType.NOT_EMPTY;
    }
}
