/*
 * Carries the domain and address used for a DNS-based retry, alongside the inherited URL fields,
 * and prints all four for logging.
 */
package com.zaltatro.common.network.retry;

public class AckDnsRetryExtraParam extends RetryExtraParam {
	public String ackDnsDomain;
	public String ackDnsAddress;
	
	public String toString() {
		return "ACKDnsRetryExtraParam{" +
				"mUrl=" + url +
				"mVisitUrl=" + visitUrl +
				"mAckDnsDomain='" + ackDnsDomain + '\'' +
				", mAckDnsAddress='" + ackDnsAddress + '\'' +
				'}';
	}
}
