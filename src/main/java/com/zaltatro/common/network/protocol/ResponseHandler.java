package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.handler.StreamHandler;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Receives what RequestHelper read: the checked body (setContext), or the failure of the status
 * or content check; then fills the caller's result object (getResponseData). As a StreamHandler
 * it takes the whole body (so request(package, null) means this form, the more specific one).
 */
public interface ResponseHandler<T> extends StreamHandler {

    void setContext(byte[] content);

    void onHeaderException(int netException, String url, int statusCode, Header[] headers);

    void onContentException(int netException, String url, int statusCode, byte[] content);

    void getResponseData(T param);

    /** The rule the body must pass, or null (ResponseCheckRules.CheckRule.noRule) for none. */
    ResponseCheckRules.CheckRule getResponseType();

    @Override
    default void downloadStream(InputStream stream, long fileSize, NetworkRequestTypes.ContentBytes contentBytes)
            throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = stream.read(buf)) > 0) {
            out.write(buf, 0, n);
            contentBytes.add(n);
        }
        setContext(out.toByteArray());
    }
}
