/*
 * Holds the values of a connected command: interval bounds, a suggested interval and a reset flag
 * for the keep-alive policy, plus error text, client IP, page and status. PingPongPolicy reads
 * reset, suggest, min and max, and treats 0 in min, max or suggest as "use the default".
 */
package com.zaltatro.common.push.keepalive;

/**
 * Connected cmd参数
 */
public class ConnectedCmdParams {
    public String error;
    public String clientIp;
    public int page;
    public int status;
	public boolean reset;
	public int suggest;
	public int min;
	public int max;

	/**
	 * The arguments run reset, suggest, min, max first, which is not the order the fields are
	 * declared in.
	 */
	public ConnectedCmdParams(boolean reset, int suggest,int min,int max , String error , String clientIp , int page, int status) {
		this.reset = reset;
		this.suggest = suggest;
		this.min = min;
		this.max = max;
		this.error = error;
		this.clientIp = clientIp;
		this.page = page;
		this.status = status;
	}

	/**
	 * Prints every field; PingPongPolicy logs this text when it is built.
	 */
	@Override
	public String toString() {
		return "ConnectedCMDParams{" +
				"status=" + status +
				", page=" + page +
				", clientIp='" + clientIp + '\'' +
				", error='" + error + '\'' +
				", max=" + max +
				", min=" + min +
				", suggest=" + suggest +
				", reset=" + reset +
				'}';
	}
}
