/*
 * Accumulates transferred byte counts in memory and folds them into persisted per-network totals.
 * Callers add lengths with addBytes, and saveBytes reads the current network type, adds the
 * pending amount to that network's stored total and clears the pending counter. Both methods
 * synchronize on the class, so an addition cannot interleave with a save.
 */
package com.zaltatro.android.app.bytecounter;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.setting.storage.ByteCounterSetting;

public class ByteCountRecorder {
	/**
	 * Bytes counted since the last successful save; shared by both methods and guarded by the
	 * class lock.
	 */
	private static long pendingBytes = 0L;
	public static synchronized void addBytes(long dataLength){
		pendingBytes += dataLength;
	}
	public static synchronized void saveBytes(){
		Context context = KGCommonApplication.getAppContext();
		String network = AppInfoUtils.getNetworkType(context);
		long savedBytes = 0L;
		if("wifi".equals(network)){
			savedBytes = ByteCounterSetting.getInstance().getBytes("wifi");
		}else if("3G".equals(network)){
			savedBytes = ByteCounterSetting.getInstance().getBytes("3G");
		}else if("2G".equals(network)){
			savedBytes = ByteCounterSetting.getInstance().getBytes("2G");
		}else if("4G".equals(network)){
			savedBytes = ByteCounterSetting.getInstance().getBytes("4G");
		}else if("unknown".equals(network)){
			savedBytes = ByteCounterSetting.getInstance().getBytes("unknown");
		}else
			return;
		// Only the five known network names reach this line; any other type returns early and
		// keeps pendingBytes for a later save. Example: 500 pending on wifi with 2000 stored
		// writes 2500 and resets pending to 0.
		ByteCounterSetting.getInstance().setBytes(network, pendingBytes+savedBytes);
		pendingBytes = 0L;
	}
	public static FileUtils.Marker emptyListener = new FileUtils.Marker(){
	};
}
