/*
 * Holds the status, error and subscription fields that QueryChinaNetMonthlyProtocol parses from a
 * monthly query response. Its handler calls each setter only for a non-empty value, so any field
 * the response omits or leaves empty stays null. errcode, error and productId can be set but have
 * no getter in this class.
 */
package com.zaltatro.common.business.chinanet.model;

public class ChinaNetMonthlyResult {
	String status;
	String errcode;
	String error;
	String callNumber;
	String productId;
	String subscribeTime;
	String unsubscribeTime;
	String stat;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getSubscribeTime() {
		return subscribeTime;
	}
	public void setSubscribeTime(String subscribeTime) {
		this.subscribeTime = subscribeTime;
	}
	public String getUnsubscribeTime() {
		return unsubscribeTime;
	}
	public void setUnsubscribeTime(String unSubScribeTime) {
		this.unsubscribeTime = unSubScribeTime;
	}
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
}
