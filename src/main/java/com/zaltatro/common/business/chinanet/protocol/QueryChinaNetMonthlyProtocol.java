/*
 * Queries a server for the monthly subscription state of a SIM number and returns it as a
 * ChinaNetMonthlyResult. query sends a MonthlyRequest through a gzip-enabled RequestHelper with a
 * MonthlyResponseHandler; the request adds simno to the device and app parameters from
 * ChinaNetBaseRequest. The handler then parses the text it stored in setContext into the result.
 * Errors in sending or parsing are logged, and the result comes back with whatever fields were
 * filled before the error, since it has no failure flag.
 */
package com.zaltatro.common.business.chinanet.protocol;

import android.text.TextUtils;

import com.zaltatro.common.business.chinanet.model.ChinaNetMonthlyResult;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class QueryChinaNetMonthlyProtocol {
	/**
	 * Callers must judge success from the fields, because a failed query still returns a result
	 * object, with its unfilled fields left null.
	 */
	public ChinaNetMonthlyResult query(String simno) {
    	ChinaNetMonthlyResult	retResult = null;
    	MonthlyRequest request = new MonthlyRequest(simno);
    	ResponseHandler responseHandler = new MonthlyResponseHandler();
    	try{
    		retResult = new ChinaNetMonthlyResult();
            RequestHelper requestHelper = RequestHelper.createProxy(true);
            requestHelper.request(request, responseHandler);
            responseHandler.getResponseData(retResult);
        }catch(Exception e){
            DebugLog.logError("QueryChianNetMonthlyProtocol", "QueryChianNetMonthlyProtocol:"+e.toString());
            
        }
    	return retResult;
    }
	class MonthlyRequest extends ChinaNetBaseRequest {
		String	imsi;
        /**
         * The constructor argument is sent as the simno parameter; the ChinaNetBaseRequest
         * constructor runs first, so params already exists when the entry is added.
         */
        MonthlyRequest(String imsi) {
            this.imsi = imsi;	// SIM卡信息
            this.params.put("simno",imsi);
        }
        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(ConfigKeys.CHINANET_MONTHLY_QUERY_URL);
        }
    
        
        @Override
        public HttpEntity getPostRequestEntity() {
        	return null;
        }
		@Override
		public String getRequestModuleName() {
			return "";
		}
	}
    // ResponseHandler
    class MonthlyResponseHandler implements ResponseHandler {
        private String	responseText;

        public void getResponseData(Object responseData) {
            parseResult((ChinaNetMonthlyResult) responseData);
        }

        /**
         * A null or empty body, or a decoding failure, leaves responseText as it was, which on a
         * fresh handler is null, and parseResult then sets nothing.
         */
        public void setContext(byte[] result) {
            if(result != null && result.length > 0){
                try{
                	responseText = new String(result, "UTF-8");
                }catch(Exception e){
                }
            }
            // The text is logged even when it stayed null, so a missing body shows up as null in
            // the log.
            DebugLog.logDebug("QueryChianNetMonthlyProtocol", "chinanet status result:" + responseText);
        }

        public void parseResult(ChinaNetMonthlyResult chinaStatusResult){
        	if(chinaStatusResult != null && !TextUtils.isEmpty(responseText)){
                try{
                    String status = null;
                    String errorCode = null;
                    String error = null;
                    String callnumber = null;
                    String productId = null;
                    String subscribeTime = null;
                    String unsubscribeTime = null;
                    String stat = null;

                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(responseText);
                    if  (jsonObj.optString("returnCode") == null) {
                    	DebugLog.logInfo("QueryChianNetMonthlyProtocol", "服务器返回数据出错");
                    } else {
                        status=jsonObj.optString("status");
                        errorCode=jsonObj.optString("errcode");
                        error=jsonObj.optString("error");
                    	// optJSONObject returns null for a missing or non-object data entry, so a
                    	// reply without data still yields status, errcode and error.
                    	JSONObject dataObj=jsonObj.optJSONObject("data");
                        if  (dataObj != null)
                        {
                        	callnumber = dataObj.optString("callNumber");
                        	productId = dataObj.optString("product_id");
                        	subscribeTime = dataObj.optString("subscribe_time");
                        	unsubscribeTime = dataObj.optString("unsubscribe_time");
                        	stat = dataObj.optString("stat");
                        }
                        // Each setter runs only for a non-empty value; for example, a reply
                        // {"status":"0","data":{"stat":"1"}} sets status and stat and leaves every
                        // other field null.
                        if(!TextUtils.isEmpty(status)){
        					chinaStatusResult.setStatus(status);
        				}
        				if(!TextUtils.isEmpty(errorCode)){
        					chinaStatusResult.setErrcode(errorCode);
        				}
        				if(!TextUtils.isEmpty(error)){
        					chinaStatusResult.setError(error);
        				}
        				
        				if(!TextUtils.isEmpty(callnumber)){
        					chinaStatusResult.setCallNumber(callnumber);
        				}
        				if(!TextUtils.isEmpty(productId)){
        					chinaStatusResult.setProductId(productId);
        				}
        				
        				if(!TextUtils.isEmpty(subscribeTime)){
        					chinaStatusResult.setSubscribeTime(subscribeTime);
        				}
        				
        				if(!TextUtils.isEmpty(unsubscribeTime)){
        					chinaStatusResult.setUnsubscribeTime(unsubscribeTime);
        				}
        				
        				if(!TextUtils.isEmpty(stat)){
        					chinaStatusResult.setStat(stat);
        				}
                    }
                }catch (Exception e){
                    // Parse errors are only printed; because every read happens before any setter,
                    // a JSON error leaves the result untouched.
                    e.printStackTrace();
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
}
