/*
 * Holds one tag operation request: an integer code and type, a data string and a callback, plus a
 * handled flag callers can set later. The request id is derived at construction so each message
 * can be told apart without the caller supplying one.
 */
package com.zaltatro.common.push.entity;

import android.os.SystemClock;

import com.zaltatro.common.push.TagOperationCallback;

public class TagMessage {

    private String requestId;
    private int code;
    private int type;
    private String data;
    private boolean handled;
    private TagOperationCallback callBack;

    public TagMessage(int code, int type, String data, TagOperationCallback callBack) {
        // Since data is a String, type joins it by string concatenation, not addition: type 1,
        // data "news" and 5000 ms since boot give "1news5000", and a null data reads as "null".
        this.requestId = type + data + SystemClock.elapsedRealtime();
        this.code = code;
        this.type = type;
        this.data = data;
        this.callBack = callBack;
    }


    public String getRequestId() {
        return requestId;
    }


    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setRequestId(String requestID) {
        this.requestId = requestID;
    }

    public TagOperationCallback getCallBack() {
        return callBack;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean isHandled) {
        this.handled = isHandled;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "TagMessage{" +
                "requestID='" + requestId + '\'' +
                ", code=" + code +
                ", type=" + type +
                ", data='" + data + '\'' +
                '}';
    }
}
