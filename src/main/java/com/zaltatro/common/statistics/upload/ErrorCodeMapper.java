/*
 * Maps a failed request's exception to a numeric statistics error code by testing its type in a
 * fixed order. HttpStatusException is split further by its error type and, for type 4, by the kind
 * of content check that failed. An exception that matches none of the tests, null included, yields
 * 1000031.
 */
package com.zaltatro.common.statistics.upload;

import com.zaltatro.common.network.HttpStatusException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class ErrorCodeMapper {
    public static int toErrorCode(Exception e) {
        int errorCode = 1000005;
        // Order matters. ConnectException is a subclass of SocketException, so it must be tested
        // first to get 1000005 instead of 1000006. All the socket cases come before the general
        // IOException branch.
        if (e instanceof UnknownHostException){
            errorCode = 1000001;
        }else if (e instanceof ConnectTimeoutException || e instanceof ConnectException){
            errorCode = 1000005;
        }else if (e instanceof SocketTimeoutException){
            errorCode = 1000006;
        }else if (e instanceof SocketException){
            errorCode = 1000006;
        }else if (e instanceof HttpStatusException){
            HttpStatusException httpStatusException = (HttpStatusException) e;
            switch (httpStatusException.getErrorType()){
                case 1:
                    errorCode = 1000180;
                    break;
                case 2:
                    errorCode = 1000170;
                    break;
                case 3:
                    errorCode = 1000188;
                    break;
                case 4:
                    // With no content check, type 4 falls back to 1000181, the same code as an
                    // unlisted check type.
                    if (httpStatusException != null && httpStatusException.getContentCheck() != null){
                        switch (httpStatusException.getContentCheck().getCheckType()){
                            case NOT_EMPTY:
                                errorCode = 1000182;
                                break;
                            case JSON:
                                errorCode = 1000187;
                                break;
                            case LYRIC:
                                errorCode = 1000189;
                                break;
                            case IMAGE:
                                errorCode = 1000186;
                                break;
                            default:
                                errorCode = 1000181;
                                break;
                        }
                    }else {
                        errorCode = 1000181;
                    }
                    break;
                case 5:
                    errorCode = 1000011;
                    break;
                case 6:
                    errorCode = 1000030;
                    break;
                case 7:
                    // The HTTP status code is added to the base: code 503 gives 1000503.
                    errorCode = 1000000 + httpStatusException.getCode();
                    break;
                default:
                    errorCode = 1000033;
                    break;
            }

        }else if (e instanceof IOException){
            errorCode = 1000032;
        }else {
            errorCode = 1000031;
        }
        return errorCode;
    }
}
