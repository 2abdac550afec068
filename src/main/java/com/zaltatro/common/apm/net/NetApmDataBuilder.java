/*
 * Turns either an HTTP status plus body, or a numeric common-service code, into a NetApmData with
 * an ErrorType name and a string error code. The shown methods produce only E1, E2 and E3.
 */
package com.zaltatro.common.apm.net;

import java.net.HttpURLConnection;

/**
 * 这里将HttpResponse解析为NetApmData.
 */
public class NetApmDataBuilder {


    public enum ErrorType {
        E1, E2, E3, E4, E5, E6;
    }

    /**
     * Any status other than 200 or 206 gives E3 with the status as the code. 200 or 206 with a
     * null or empty body gives E2. Otherwise both stay "": 404 gives E3/"404", and 200 with a
     * 10-byte body gives ""/"".
     */
    public NetApmData fromHttpResponse(int statusCode, byte[] binaryData) {
        String errorType = "", errorCode = "";

        if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
            errorType = NetApmDataBuilder.ErrorType.E3.name();
            errorCode = statusCode + "";
        } else {
            if (null == binaryData || binaryData.length <= 0) {
                errorType = NetApmDataBuilder.ErrorType.E2.name();
                errorCode = statusCode + "";
            }

        }

        NetApmData netApmData = new NetApmData();
        netApmData.setErrorType(errorType);
        netApmData.setErrorCode(errorCode);
        return netApmData;
    }
    /**
     * 从共性服务返回码返回错误信息。
     * @param commonService 共性服务返回码
     */
    public NetApmData fromErrorStatus(int commonService, String errMsg) {
        // The listed codes map to E1 or E3, and any other value falls back to E1.
        String errorType = "";
        // 共性返回code
        switch (commonService) {
            case 1000001:
            case 1000005:
            case 1000006:
            case 1000011:
                errorType = NetApmDataBuilder.ErrorType.E1.name();
                break;
            case 1000302:
            case 1000303:
            case 1000304:
            case 1000307:
            case 1000401:
            case 1000403:
            case 1000404:
            case 1000407:
                errorType = NetApmDataBuilder.ErrorType.E3.name();
                break;

            case 1000502:
            case 1000503:
                errorType = NetApmDataBuilder.ErrorType.E3.name();
                break;
            default:
                errorType = NetApmDataBuilder.ErrorType.E1.name();
                break;
        }

        // The subtraction is done in long, so 1000404 gives "404" and a value of 5 gives
        // "-999995".
        String errorCode = "" + (commonService - 1000000L);

        NetApmData netApmData = new NetApmData();
        netApmData.setErrorType(errorType);
        netApmData.setErrorCode(errorCode);
        netApmData.setErrorMessage(errMsg);
        return netApmData;
    }

}
