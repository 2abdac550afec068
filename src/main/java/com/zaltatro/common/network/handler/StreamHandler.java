package com.zaltatro.common.network.handler;

import com.zaltatro.common.network.NetworkRequestTypes;

import java.io.InputStream;

/**
 * Takes the body of an answer as a stream (downloads): RequestHelper.request(RequestPackage,
 * StreamHandler) hands it over once the status passed its check.
 */
public interface StreamHandler {

    /** fileSize is the answer's content length (-1 when unknown). */
    void downloadStream(InputStream stream, long fileSize, NetworkRequestTypes.ContentBytes contentBytes)
            throws Exception;
}
