package com.zaltatro.common.network;

import com.zaltatro.common.config.ConfigKey;

import org.apache.http.Header;

/**
 * The contracts a request and its response parser may add to RequestPackage / ResponseHandler.
 */
public final class NetworkContracts {

    private NetworkContracts() {
    }

    /**
     * A request whose URL is the config value under getConfigKey().
     */
    public interface ConfigKeyRequest {
        ConfigKey getConfigKey();
    }

    /**
     * A response that checks the status code, headers and content type it accepts.
     */
    public interface TypedResponse {
        boolean checkResponseCode(int code);

        boolean checkHeaders(Header[] headers);

        boolean checkContentType(String contentType);
    }
}
