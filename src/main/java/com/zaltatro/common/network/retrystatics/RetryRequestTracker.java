/*
 * Collects timing and outcome data for the attempts of one request. startRequest stamps the base
 * time and key. Each attempt then runs beginDetail, optionally recordRequestInfo and
 * recordHttpCode, and finally endWithException, which appends the attempt to details. All times
 * are milliseconds counted from startTime. currentDetail holds the attempt in progress and is null
 * between attempts.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.Context;

import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.util.NetworkName;
import com.zaltatro.common.network.util.UrlUtil;

import java.util.LinkedList;
import java.util.List;

public class RetryRequestTracker {
    public String clientId;
    public String requestKey;
    public long startTime;
    public RequestDetail currentDetail;
    public List<RequestDetail> details;
    
    /**
     * One attempt; toString joins the fields with '|' and ends with ';' so several details can be
     * concatenated into one record.
     */
    public static class RequestDetail {
        public int requestType;
        public String url;
        public String host;
        public String exceptionCode;
        public int httpCode;
        public long prepareTime;
        public long waitTime;
        public long failTime;
        public String packageType;
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(requestType).append("|");
            sb.append(url).append("|");
            sb.append(host).append("|");
            sb.append(exceptionCode).append("|");
            sb.append(httpCode).append("|");
            sb.append(prepareTime).append("|");
            sb.append(waitTime).append("|");
            sb.append(failTime).append("|");
            sb.append(packageType).append(";");
            
            return sb.toString();
        }
    }
    
    public RetryRequestTracker(Context context) {
        clientId = NetworkName.getNetworkName(context);
        details = new LinkedList<RequestDetail>();
    }
    
    // 必须在发起请求的时候首先调用
    public void startRequest(RequestPackage requestPackage) {
        startTime = System.currentTimeMillis();
        requestKey = requestPackage != null ? UrlUtil.encodeUrl(requestPackage.getUrl()) : null;
    }
    
    // 开始记录一次请求的明细
    public void beginDetail(RequestPackage requestPackage) {
        currentDetail = new RequestDetail();
        // Example: startRequest at T and beginDetail at T+20 give prepareTime 20; later offsets
        // subtract this so they count from the attempt's own start.
        currentDetail.prepareTime = System.currentTimeMillis() - startTime;
        if(requestPackage != null) {
            currentDetail.packageType = requestPackage.getRequestType();
        }
    }
    
    // 失败时记录异常码和耗时
    public void endWithException(Exception e) {
        setExceptionCode(e);
        // Continuing the example, failing at T+300 gives failTime 280. beginDetail must run first,
        // since currentDetail is dereferenced; nulling it afterwards makes later record calls
        // no-ops until the next attempt.
        currentDetail.failTime = System.currentTimeMillis() - startTime - currentDetail.prepareTime;
        details.add(currentDetail);
        currentDetail = null;
    }
    
    // 服务器状态码
    public void recordHttpCode(int statusCode) {
        if(currentDetail != null) {
            currentDetail.httpCode = statusCode;
            // A response at T+150 gives waitTime 130, measured from the attempt's start to the
            // status code.
            currentDetail.waitTime = System.currentTimeMillis() - startTime - currentDetail.prepareTime;
        }
    }
    
    public void recordRequestInfo(int requestType, String url, String host) {
        if(currentDetail == null)
            return;
        currentDetail.requestType = requestType;
        currentDetail.host = UrlUtil.encodeUrl(host);
        currentDetail.url = UrlUtil.encodeUrl(url);
    }
    
    private void setExceptionCode(Exception exception) {
        // A null exception records an empty code rather than null.
        String exceptionCode = "";
        if(exception != null) {
            exceptionCode = NetworkErrors.getErrorCode(exception);
        }
        currentDetail.exceptionCode = exceptionCode;
    }
    
}
