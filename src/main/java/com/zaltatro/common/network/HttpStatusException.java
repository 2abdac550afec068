package com.zaltatro.common.network;


/**
 * A request whose answer failed a check. The error type tells which: 4 the body failed its
 * CheckRule (getContentCheck), 7 the HTTP status was not 2xx (getCode).
 */
public class HttpStatusException extends Exception {

    public static final int TYPE_CONTENT_CHECK = 4;
    public static final int TYPE_STATUS_CODE = 7;

    private final int errorType;
    private final int code;
    private final ContentCheck contentCheck;

    /** A status the server answered instead of success. */
    public HttpStatusException(int statusCode, String message) {
        this(TYPE_STATUS_CODE, statusCode, null, message);
    }

    public HttpStatusException(int errorType, int statusCode, ContentCheck contentCheck, String message) {
        super(message);
        this.errorType = errorType;
        this.code = statusCode;
        this.contentCheck = contentCheck;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getReason() {
        return errorType;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public ContentCheck getContentCheck() {
        return contentCheck;
    }

    /** The check a body failed. */
    public static class ContentCheck {
        private final ResponseCheckRules.ResponseCheckType checkType;

        public ContentCheck(ResponseCheckRules.ResponseCheckType checkType) {
            this.checkType = checkType;
        }

        public ResponseCheckRules.ResponseCheckType getCheckType() {
            return checkType;
        }
    }
}
