/*
 * Carries the outcome of a sign request: the result text, an image value, a unique id and an
 * optional exception. fromResponse fills result from the response's data field and img from its
 * imgSize field. The setters for result and img return this so calls can be chained.
 */
package com.zaltatro.android.share.countersign.model;

import com.zaltatro.android.share.countersign.api.CounterSignClient;

public class ShareResult {
    private String result;
    private String img;
    private String uniqueId;
    /**
     * Stays null until setException is called.
     */
    private Exception exception;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public ShareResult setResult(String result) {
        this.result = result;
        return this;
    }

    public ShareResult setImg(String img) {
        this.img = img;
        return this;
    }

    /**
     * Reads the response's fields directly, so a null response throws NullPointerException.
     */
    public ShareResult fromResponse(CounterSignClient.SignResponse response) {
        setResult(response.data);
        return setImg(response.imgSize);
    }

    public String getResult() {
        return result;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getImg() {
        return img;
    }
}
