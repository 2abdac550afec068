/*
 * Holds the original URL and the gateway entity in use for a gateway-based retry, alongside the
 * inherited URL fields, and prints them for logging.
 */
package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.netgate.NetgateEntity;

public class AckNetgateRetryExtraParam extends RetryExtraParam {
	public String oriUrl; // 原始连接
	public NetgateEntity netgateEntity; // 当前使用的网关
	public String toString() {
		return "ACKNetgateRetryExtraParam{" +
				"mUrl=" + url +
				"mOriUrl=" + oriUrl +
				"mVisitUrl=" + visitUrl +
				"mNetgateEntity=" + netgateEntity +
				'}';
	}
}
