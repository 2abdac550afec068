/*
 * Carries a fixed set of app and device facts. The constructor sets all ten fields, and the class
 * has no setters, so the values stay as built. Some facts can be read under two getter names that
 * return the same field.
 */
package com.zaltatro.common.entity;

/**
 * What the statistics and report requests send about the app and the device: version, channel,
 * platform, device id and model, screen size, system and network type. AppInfoUtils.getSoftInfo
 * fills it.
 */
public class SoftInfo {
	private String version;
	private int apiVersion;
	private String channel;
	private String platform;
	private String platformId;
	private String imei;
	private String model;
	private String screenSize;
	private String system;
	private String networkType;

	public SoftInfo(String version, int apiVersion, String channel, String platform, String platformId,
			String imei, String model, String screenSize, String system, String networkType) {
		this.version = version;
		this.apiVersion = apiVersion;
		this.channel = channel;
		this.platform = platform;
		this.platformId = platformId;
		this.imei = imei;
		this.model = model;
		this.screenSize = screenSize;
		this.system = system;
		this.networkType = networkType;
	}

	public String getVersion() {
		return version;
	}

	public int getApiVersion() {
		return apiVersion;
	}

	public String getChannel() {
		return channel;
	}

	public String getPlatform() {
		return platform;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getImei() {
		return imei;
	}

	/**
	 * Returns the same field as getImei.
	 */
	public String getDeviceId() {
		return imei;
	}

	public String getModel() {
		return model;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public String getSystem() {
		return system;
	}

	public String getNetworkType() {
		return networkType;
	}

	/**
	 * Returns the same field as getNetworkType, so the two always agree.
	 */
	public String getNetType() {
		return networkType;
	}
}
