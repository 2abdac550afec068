/*
 * Handles the server's answer to a crash upload. setContext decodes the raw reply as UTF-8 and
 * keeps it, and getResponseData later parses that stored text into the CrashFileResult it is
 * given, so setContext must run first. A status of 0 fills the result's error text; any other
 * status fills its file name.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃上报 接收来自服务器端应答http请求数据实体
 *
 */
public class CrashFileResponsePackage implements ResponseHandler {

    /**
     * Holds the reply stored by setContext; it stays null if no non-empty reply was ever set.
     */
    private String jsonString;

    @Override
    public void getResponseData(Object resultObj) {
        CrashFileResult result = (CrashFileResult) resultObj;
        parseResponse(result);
    }

    @Override
    public void onHeaderException(int profile, String url, int httpCode, Header[] headers) {

    }

    @Override
    public void onContentException(int profile, String url, int httpCode, byte[] content) {

    }

    /**
     * 处理服务器响应回来的数据内容
     * @param bytes	byte[] 接收数据字节数组
     */
    @Override
    public void setContext(byte[] bytes) {
        // Null or empty replies leave jsonString unchanged and are only logged.
        if (bytes != null && bytes.length != 0) {
            try {
                jsonString = new String(bytes, "UTF-8");
                DebugLog.logError("vz-CrashFileResponsePackage","jsonString is "+jsonString);
            } catch (UnsupportedEncodingException e) { 
                e.printStackTrace();
            }
        } else {
            DebugLog.logError("vz-CrashFileResponsePackage","setContext failed data is null");
        }
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.jsonRule;
    }

    public void parseResponse(CrashFileResult result) {
        try {
            // If jsonString is null or not valid JSON, this throws and the catch blocks below
            // record the message.
            JSONObject obj = new JSONObject(jsonString);
            result.status = obj.getInt("status");
            if(result.status==0){
                result.error=obj.getString("error");
                DebugLog.logError("vz-CrashFileResponsePackagegetResponseData","error "+result.error);
            } else{
                result.fileName=obj.getString("filename");
            }
        } catch (JSONException e) {
            e.printStackTrace(); 
            // Appends the exception message to any existing error text; if error was null, string
            // concatenation starts the result with "null".
            result.error=result.error+e.getMessage();
        }catch (Exception e) {
        	e.printStackTrace(); 
        	 result.error=result.error+e.getMessage();
		}
    }
    
}
