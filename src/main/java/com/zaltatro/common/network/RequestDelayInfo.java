/*
 * Plain holder for one request's timing: server address, server id, request method and delay in
 * milliseconds. toString joins all four for logging.
 */
package com.zaltatro.common.network;

public class RequestDelayInfo {

    private String serverIp;
    private int serverId;
    /**
     * Stays -1 until a delay is set, so -1 means no measurement was recorded.
     */
    private long delayMillis = -1;// 请求延时（毫秒）
    private String method;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public String toString() {
        return "RequestDelay is " + serverIp + ", " + serverId + ", " + method
                + ", " + delayMillis;
    }
}
