/*
 * Holds the network layer's settings. Timeouts in milliseconds and a default flag are static and
 * shared by all subclasses, while platform name, channel and debug are per instance with setters.
 * Subclasses must supply the abstract hooks for request creation, traffic and retry reporting,
 * retry policy and logging.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.proxy.RequestResult;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retrystatics.RetryRequestTracker;
import com.zaltatro.common.network.util.Logger2;

public abstract class NetworkConfig {
	/**
	 * 短超时时间
	 */
	public static int shortTimeout = 10000;
	/**
	 * Starts equal to shortTimeout; being static, a subclass that assigns it changes it for every
	 * user.
	 */
	public static int shortReadTimeout = 10000;

	/**
	 * 长超时时间
	 */
	public static int longTimeout = 15000;
	public static int longReadTimeout = 15000;

	/**
	 * Upload and download both fall back to 20000 ms unless a subclass overwrites them.
	 */
	public static int uploadTimeout = 20000;
	public static int downloadTimeout = 20000;

	public static boolean defaultFlag = true;

	private String platformName = "Phone";
	private String channelId = "201";
	private boolean debug = true;
	/**
	 * Has no setter, so isEnabledFlag here returns true unless a subclass overrides it.
	 */
	private boolean enabledFlag = true;
	
	public NetworkConfig() {
	}
	
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String chanelid) {
		channelId = chanelid;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean isDebug) {
		this.debug = isDebug;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String nameOfPlatformVersion) {
		this.platformName = nameOfPlatformVersion;
	}

	public boolean isEnabledFlag() {
		return enabledFlag;
	}

	public abstract RequestResult createRequest(RequestPackage rp);
	
	public abstract void recordTraffic(long length);
	
	public abstract void  recordRetryStatistics(RetryRequestTracker entity);
	
	public abstract void reportTrafficProtocol();
	
	public abstract boolean isTrafficProtected();
	
	public abstract RetryPolicy getRetryPolicy();
	
	public abstract Logger2.LogCallback getNetworkLogger();

}
