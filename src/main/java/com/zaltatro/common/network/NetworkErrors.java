package com.zaltatro.common.network;

import com.zaltatro.common.statistics.upload.ErrorCodeMapper;

/**
 * Short texts for a failed request: its statistics error code and a readable description.
 */
public class NetworkErrors {

    public static String getErrorCode(Exception e) {
        return String.valueOf(ErrorCodeMapper.toErrorCode(e));
    }

    public static String getErrorId(Exception e) {
        return getErrorCode(e);
    }

    public static String getErrorMessage(Exception e) {
        return e == null ? null : e.getMessage();
    }

    public static String describe(Exception e) {
        return e == null ? "" : e.getClass().getSimpleName() + "(" + getErrorCode(e) + "): " + e.getMessage();
    }
}
