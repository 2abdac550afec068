/*
 * Asks a server whether a phone number belongs to a 4G user and returns the answer as a
 * ChinaNet4GResult. query builds a FourGRequest carrying the number and sends it through a
 * gzip-enabled RequestHelper with a FourGResponseHandler. The handler then parses its stored
 * response text into a fresh result. The handler must receive the body through setContext before
 * getResponseData is called, since parsing reads only the text saved there. Any exception in
 * sending or parsing leaves the result with its exception flag set.
 */
package com.zaltatro.common.business.chinanet.protocol;

import android.text.TextUtils;

import com.zaltatro.common.business.chinanet.model.ChinaNet4GResult;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class QueryChinaNet4GProtocol {

    /**
     * This is an inner, non-static class, so instances are created from within a
     * QueryChinaNet4GProtocol, as query does.
     */
    public class FourGResponseHandler implements ResponseHandler {
        private String responseText;

        public void getResponseData(Object responseData) {
            parseResult((ChinaNet4GResult) responseData);
        }

        /**
         * Stores the body decoded as UTF-8. A null or empty body, or a decoding failure, leaves
         * responseText null, so parseResult later sets nothing and the exception flag stays false.
         */
        public void setContext(byte[] result) {
            if (result != null && result.length > 0) {
                try {
                    responseText = new String(result, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        public void parseResult(ChinaNet4GResult chinaNet4GResult) {
            if (chinaNet4GResult != null && !TextUtils.isEmpty(responseText)) {
                try {
                    String status = null;
                    String errcode = null;
                    String error = null;
                    String user4G = null;

                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(responseText);
                    status = jsonObj.optString("status");
                    errcode = jsonObj.optString("errcode");
                    error = jsonObj.optString("error");
                    // getJSONObject throws when data is missing or is not an object, so a reply
                    // such as {"status":"1"} sets the exception flag and no fields, because the
                    // setters below run only after all reads succeed.
                    user4G = jsonObj.getJSONObject("data").optString("user_4G");

                    // optString gives an empty string for a missing key, so these checks leave
                    // absent fields null.
                    if (!TextUtils.isEmpty(status)) {
                        chinaNet4GResult.setStatus(status);
                    }
                    if (!TextUtils.isEmpty(errcode)) {
                        chinaNet4GResult.setError(errcode);
                    }
                    if (!TextUtils.isEmpty(error)) {
                        chinaNet4GResult.setError(error);
                    }
                    if (!TextUtils.isEmpty(user4G)) {
                        chinaNet4GResult.setUser4G(user4G);
                    }

                } catch (Exception e) {
                    chinaNet4GResult.setException(true);
                    DebugLog.logError("QueryChinaNet4GProtocol", "" + e.toString());
                }
            }

        }

        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }

        @Override
        public void onHeaderException(int statusCode, String statusText,
                int errorType, Header[] headers) {
            
        }

        @Override
        public void onContentException(int statusCode, String statusText,
                int errorType, byte[] responseBody) {
            
        }

    }

    public class FourGRequest extends BaseRequest {
        String sim;

        public FourGRequest(String sim) {
            this.sim = sim;
            params = new Hashtable<String, Object>();
            // Only callNumber and plat are sent; unlike the ChinaNetBaseRequest subclasses, this
            // request adds no device or app details.
            this.params.put("callNumber", sim);
            this.params.put("plat", 1);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(ConfigKeys.CHINANET_4G_QUERY_URL);
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "chianNet";
        }

    }

    public QueryChinaNet4GProtocol() {
    }

    public ChinaNet4GResult query(String sim) {
        ChinaNet4GResult chinaNet4GResult = new ChinaNet4GResult();
        boolean supportGzip = true;
        FourGRequest fourGRequest = new FourGRequest(sim);
        ResponseHandler responseHandler = new FourGResponseHandler();
        // The flag is cleared first so that it reflects only this call; it is set again on a send
        // failure below or by a parse failure in the handler.
        chinaNet4GResult.setException(false);
        try {
            RequestHelper requestHelper = RequestHelper.createProxy(supportGzip);
            requestHelper.request(fourGRequest, responseHandler);
            responseHandler.getResponseData(chinaNet4GResult);

        } catch (Exception e) {
            e.printStackTrace();
            chinaNet4GResult.setException(true);
        }

        return chinaNet4GResult;
    }

}
