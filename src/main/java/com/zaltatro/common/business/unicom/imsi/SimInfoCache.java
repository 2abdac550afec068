/*
 * Wraps the ImsiFetcher singleton to produce SimCardInfo snapshots. Each read runs a detection
 * under a static lock, copies the fetcher's fields into a new SimCardInfo and remembers it in
 * lastInfo. Saved SIM count and dual-SIM status are read or written straight through the fetcher
 * without detecting.
 */
package com.zaltatro.common.business.unicom.imsi;

import android.content.Context;

import com.zaltatro.common.business.unicom.entity.SimCardInfo;

public class SimInfoCache {
	/**
	 * Static and overwritten by every constructor call, so a direct construction changes the
	 * context used by the shared instance.
	 */
	private static Context context;
	static final Object lock = new Object();
	SimCardInfo lastInfo;

	private static volatile SimInfoCache instance;

	public SimInfoCache(Context context) {
		SimInfoCache.context = context;
	}

	/**
	 * Double-checked creation on the volatile instance, so the context passed on later calls is
	 * ignored.
	 */
	public static SimInfoCache getInstance(Context context) {
		if (instance == null) {
			synchronized (SimInfoCache.class) {
				if (instance == null) {
					instance = new SimInfoCache(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 读取双卡信息，包括双卡情况等
	 */
	public SimCardInfo getSimInfo() {
		SimCardInfo imsiInfo = new SimCardInfo();
		ImsiFetcher getIMSIInfo = ImsiFetcher.getInstance(context);
		// Holding the lock keeps detection and the getter reads together, so another caller cannot
		// re-detect between them and mix fields from two SIM states.
		synchronized (lock) {
			getIMSIInfo.detectSimInfo();
			imsiInfo.setImsi(getIMSIInfo.getImsi0());
			imsiInfo.setSecondImsi(getIMSIInfo.getImsi1());
			imsiInfo.setDataState(getIMSIInfo.getDataState0());
			imsiInfo.setSecondDataState(getIMSIInfo.getDataState1());
			imsiInfo.setDoubleSim(getIMSIInfo.isDoubleSim());
			lastInfo = imsiInfo;
		}
		return imsiInfo;
	}

	/**
	 * 只获取默认数据卡的状态
	 */
	public SimCardInfo getSimInfoBrief() {
		SimCardInfo imsiInfo = new SimCardInfo();
		ImsiFetcher getIMSIInfo = ImsiFetcher.getInstance(context);
		synchronized (lock) {
			// Only the default SIM is read, so the second IMSI, second data state and dual-SIM
			// flag keep SimCardInfo's defaults.
			getIMSIInfo.readDefaultSimInfo();
			imsiInfo.setImsi(getIMSIInfo.getImsi0());
			imsiInfo.setDataState(getIMSIInfo.getDataState0());
			lastInfo = imsiInfo;
		}
		return imsiInfo;
	}

	public int getSimStatus() {
		ImsiFetcher fetcher = ImsiFetcher.getInstance(context);
		return fetcher.getSavedDoubleSim();
	}

	public void saveDoubleSim(boolean doubleSim) {
		ImsiFetcher.getInstance(context).saveDoubleSim(doubleSim);
	}

	public int getSimType() {
		ImsiFetcher fetcher = ImsiFetcher.getInstance(context);
		return fetcher.getSavedSimCount();
	}

}
