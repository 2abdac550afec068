package com.zaltatro.common.apm.store;

/**
 * A response handler that RequestHelper tells whether its request succeeded, for the APM
 * statistics.
 */
public interface ApmResponseHandler {

    void onSuccess();

    void onFailure(int errorCode, String message);
}
