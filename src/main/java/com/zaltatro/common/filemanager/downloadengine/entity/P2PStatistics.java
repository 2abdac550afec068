/*
 * Holds the peer-to-peer counters of a download as plain ints behind getters, reached through
 * DownloadStatistics.getP2PStatistics.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The peer-to-peer side of a download. The HTTP transfer has no peers, so all of it stays 0.
 */
public class P2PStatistics {

	/**
	 * Every field starts at 0 and, apart from pureP2P, no member here changes it, so each getter
	 * except getPureP2P returns 0.
	 */
	private int avgP2P;
	private int avgP2S;
	private int avgSrc;
	private int checkSumRTTCount;
	private int checkSumRTTTime;
	private int downType;
	private int exSrcNum;
	private int isMVFlag;
	private int netChange;
	private int netType;
	private int perDuplicate;
	private int perP2PDown;
	private int perValidSrc;
	/**
	 * The only field with a setter; pureP2PFlag is a separate field with no setter.
	 */
	private int pureP2P;
	private int pureP2PFlag;
	private int quality;
	private int seaFileCount;
	private int seaFileRTTCount;
	private int seaFileRTTTime;
	private int seaFileTimeoutCount;

	/**
	 * The class is not Parcelable and DownloadStatistics does not parcel it, so its values do not
	 * cross a Parcel.
	 */
	public P2PStatistics() {
	}

	public int getAvgP2P() {
		return avgP2P;
	}

	public int getAvgP2S() {
		return avgP2S;
	}

	public int getAvgSrc() {
		return avgSrc;
	}

	public int getCheckSumRTTCount() {
		return checkSumRTTCount;
	}

	public int getCheckSumRTTTime() {
		return checkSumRTTTime;
	}

	public int getDownType() {
		return downType;
	}

	public int getExSrcNum() {
		return exSrcNum;
	}

	public int getIsMVFlag() {
		return isMVFlag;
	}

	public int getNetChange() {
		return netChange;
	}

	public int getNetType() {
		return netType;
	}

	public int getPerDuplicate() {
		return perDuplicate;
	}

	public int getPerP2PDown() {
		return perP2PDown;
	}

	public int getPerValidSrc() {
		return perValidSrc;
	}

	public int getPureP2P() {
		return pureP2P;
	}

	public void setPureP2P(int pureP2P) {
		this.pureP2P = pureP2P;
	}

	public int getPureP2PFlag() {
		return pureP2PFlag;
	}

	public int getQuality() {
		return quality;
	}

	public int getSeaFileCount() {
		return seaFileCount;
	}

	public int getSeaFileRTTCount() {
		return seaFileRTTCount;
	}

	public int getSeaFileRTTTime() {
		return seaFileRTTTime;
	}

	public int getSeaFileTimeoutCount() {
		return seaFileTimeoutCount;
	}

}
