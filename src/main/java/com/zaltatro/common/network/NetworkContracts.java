package com.zaltatro.common.network;

/**
 * The contracts a request and its response parser may add to RequestPackage / ResponseHandler:
 * the names UpdateRequester gives NetworkRequestTypes' ConfigUrlRequest and ResponseValidator.
 */
public final class NetworkContracts {

    private NetworkContracts() {
    }

    /**
     * A request whose URL is the config value under getConfigKey().
     */
    public interface ConfigKeyRequest extends NetworkRequestTypes.ConfigUrlRequest {
    }

    /**
     * A response that checks the status code, headers and content type it accepts.
     */
    public interface TypedResponse extends NetworkRequestTypes.ResponseValidator {
    }
}
