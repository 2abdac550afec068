/*
 * Mutable record of one network call's APM error details: error type and code strings, a message,
 * the HTTP status, a common error code and a position. Every field starts as "" or 0 except
 * errorMessage, which is null until set. NetApmDataBuilder fills in the type, the code and, for
 * common-service errors, the message.
 */
package com.zaltatro.common.apm.net;

/**
 * APM 网络业务相关数据.
 */
public class NetApmData {

    /**
     * Both stay "" when NetApmDataBuilder finds no error in a response.
     */
    String errorType = "";
    String errorCode = "";
    private String errorMessage;
    /**
     * http响应状态码
     */
    int httpStatusCode = 0;
    /**
     * 共性错误码
     */
    int commonEIDErrorCode = 0;

    /**
     * 错误类型
     * @return
     */
    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String te) {
        this.errorType = te;
    }

    /**
     * 错误码
     * @return
     */
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String fs) {
        this.errorCode = fs;
    }

    /**
     * Position is only stored and returned here.
     */
    int position = 0;


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * http响应状态码
     * @return
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
    /**
     * 返回共性错误码
     * @return
     */
    public int getCommonEIDErrorCode() {
        return commonEIDErrorCode;
    }
    /**
     * 设置共性错误码
     */
    public void setCommonEIDErrorCode(int commonEIDErrorCode) {
        this.commonEIDErrorCode = commonEIDErrorCode;
    }

    public void setErrorMessage(String errMsg) {
            this.errorMessage = errMsg;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
