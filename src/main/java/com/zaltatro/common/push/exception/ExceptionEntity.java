/*
 * Holds one push-connection failure record (network type, timestamp, status, a failure code, ISP
 * and area codes, URL and error text) and renders it either as a readable string or as a flat JSON
 * object whose keys match the field names.
 */
package com.zaltatro.common.push.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionEntity {
    public int netType;		//网络类型
    public long currTime;		//push时间点
    public int status;		//状态码
    public int eid;				//异常编码
    public int isp;		//ISP码
    public int area;		//地域码
    public String url;         //请求的URL
    public String error;  //错误

    @Override
    public String toString() {
        return "ExceptionEntity{" +
                "netType=" + netType +
                ", currTime=" + currTime +
                ", status=" + status +
                ", eid=" + eid +
                ", isp=" + isp +
                ", area=" + area +
                ", url=" + url +
                ", error=" + error +
                '}';
    }

    /**
     * If any put throws JSONException, the trace is printed and an empty string is returned
     * instead of partial JSON.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        String json = "";
        try {
            obj.put("netType", netType);
            obj.put("currTime", currTime);
            obj.put("status", status);
            obj.put("eid", eid);
            obj.put("isp", isp);
            obj.put("area", area);
            obj.put("url", url);
            obj.put("error", error);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }
}
