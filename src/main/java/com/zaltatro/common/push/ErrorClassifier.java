/*
 * Maps a request failure to a numeric category, checked in fixed order: a TokenException gives 2,
 * status 40001 gives 1, a "token error" message or code gives 4, and anything else gives 3.
 */
package com.zaltatro.common.push;

import com.zaltatro.common.push.error.TokenException;

/**
 * 错误码码分类
 */
public class ErrorClassifier {
    public static int classify(int statusCode, String errorCode, boolean isWebServiceError,
                               Exception exception) {
        // Order matters here: a TokenException gives 2 even when the status is also 40001.
        if (exception instanceof TokenException) {
            return 2;
        } else if (statusCode == 40001) {
            return 1;
        } else if ((exception instanceof IllegalArgumentException
                && "token error".equals(exception.getMessage()))
                || "token error".equals(errorCode)) {
            return 4;
        }
        return 3;
    }

}
