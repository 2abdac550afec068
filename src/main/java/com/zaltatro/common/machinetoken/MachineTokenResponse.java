/*
 * Receives the raw response bytes through setContext and parses them into a MachineTokenResult.
 * status and error_code default to -1 when absent, and data.mid_token is decrypted with the same
 * per-request key given to the request. Header and content errors are ignored. A failed call
 * therefore leaves responseBytes null, and parseResponse then leaves the result untouched.
 */
package com.zaltatro.common.machinetoken;

import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.CipherUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class MachineTokenResponse implements ResponseHandler {

    /**
     * Null until setContext is called, which parseResponse treats as an empty response.
     */
    private byte[] responseBytes;
    private String key;

    public MachineTokenResponse(String key) {
        this.key = key;
    }

    @Override
    public void getResponseData(Object object) {
        // The object must be a MachineTokenResult, otherwise the cast throws ClassCastException.
        parseResponse((MachineTokenResult) object);
    }

    /**
     * An inner class, so instances are created through an existing response, as in response.new
     * MachineTokenResult().
     */
    public class MachineTokenResult {
        private int status;
        private int errorCode;
        private String midToken;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getMidToken() {
            return midToken;
        }

        public void setMidToken(String midToken) {
            this.midToken = midToken;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    @Override
    public void onHeaderException(int statusCode, String statusLine, int errorCode, Header[] headers) {

    }

    @Override
    public void onContentException(int statusCode, String statusLine, int errorCode, byte[] content) {

    }

    @Override
    public void setContext(byte[] context) {
        responseBytes = context;
    }

    public void parseResponse(MachineTokenResult result) {
        // On an empty response the result keeps its zero defaults, which MachineTokenManager
        // treats as a failure because status is not 1.
        if (responseBytes == null || responseBytes.length <= 0) {
            return;
        }

        try {
            String content = new String(responseBytes, "UTF-8");
            JSONObject json = new JSONObject(content);
            // A default of -1 keeps missing fields from matching the success check of status 1 and
            // error code 0.
            int status = json.optInt("status", -1);
            int errorCode = json.optInt("error_code", -1);
            JSONObject jData = json.optJSONObject("data");
            String midToken = null;
            if (jData != null) {
                // getString throws if data has no mid_token. Because the setters below run only
                // after all parsing, a failure at any step leaves the result unchanged.
                midToken = CipherUtil.decrypt(jData.getString("mid_token"), key);
            }

            result.setStatus(status);
            result.setErrorCode(errorCode);
            result.setMidToken(midToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.jsonRule;
    }

}
