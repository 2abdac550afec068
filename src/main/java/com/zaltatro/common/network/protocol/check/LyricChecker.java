package com.zaltatro.common.network.protocol.check;

import com.zaltatro.common.network.ResponseCheckRules;

/** The body must be lyric text: it holds at least one "[" tag line. */
public class LyricChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        for (byte b : data) {
            if (b == '[') {
                return true;
            }
        }
        return false;
    }

    @Override
    public ResponseCheckRules.ResponseCheckType getType() {
        return ResponseCheckRules.ResponseCheckType.LYRIC;
    }
}
