/*
 * Carries the result of an order or subscription query: an int status, a result code, a
 * description, several long time values and extra info. Callers fill it through setters and read
 * it back through getters, and toString joins resultCode, description, time, status and
 * productStatus into one line for logging.
 */
package com.zaltatro.common.business.unicom.entity;

public class UnicomOrderStatus {

    private int status;

    private String resultCode;

    private String description;

    private long time;

    private long subTime;

    private long unSubTime;

    private long leftTime;

    private String extraInfo;

    private int productStatus;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        // The stored value is scaled by 1000, so getTime returns a thousand times what was passed:
        // setTime(1500) makes getTime() return 1500000. The other time setters store their
        // argument unchanged.
        this.time = time * 1000;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSubTime() {
        return subTime;
    }

    public void setSubTime(long subTime) {
        this.subTime = subTime;
    }

    public long getUnSubTime() {
        return unSubTime;
    }

    public void setUnSubTime(long unSubTime) {
        this.unSubTime = unSubTime;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        // The text starts with a comma and lists each value as name:value.
        toString.append(",resultCode:").append(this.resultCode).append(", description:").append(this.description)
                .append(",time:").append(this.time).append(",status:").append(this.status).append(",productStatus:")
                .append(this.productStatus);
        return toString.toString();

    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
