/*
 * Reports MV download outcomes. Each method looks up the MvData cached in ObjectCache under the
 * hash and queues an MvDownloadEvent through postponeStatisticsTask. A successful report then
 * removes the cache record; a failed report leaves the record in place.
 */
package com.zaltatro.android.download.stats;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.trace.TraceSource;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.ObjectCache;

public class MvDownloadStats {

	public static void reportSuccess(String hash) {
		LogUtil.logDebug("log.test", "Downloaded --> hash --> " + hash);
		// A null or empty hash is only logged; nothing is looked up or removed.
		if (!TextUtils.isEmpty(hash)) {
			Object obj = ObjectCache.getInstance(KGCommonApplication.getAppContext())
					.getRecord(hash);
			// Only MvData records are reported, but on success the record is removed whatever its
			// type.
			if (obj != null && obj instanceof MvData) {
				MvData data = (MvData) obj;
				CommonServiceUtil.postponeStatisticsTask(new MvDownloadEvent(
						KGCommonApplication.getAppContext(), TraceSource.MV_DOWNLOAD)
						.setData(data).setSuccess(true));
			}
			removeRecord(hash);
		}
	}

	public static void reportFailure(String hash) {
		LogUtil.logDebug("log.test", "Downloaded --> hash --> " + hash);
		if (!TextUtils.isEmpty(hash)) {
			Object obj = ObjectCache.getInstance(KGCommonApplication.getAppContext())
					.getRecord(hash);
			// The record is kept after a failure, so a later success report can still find it.
			if (obj != null && obj instanceof MvData) {
				MvData data = (MvData) obj;
				CommonServiceUtil.postponeStatisticsTask(new MvDownloadEvent(
						KGCommonApplication.getAppContext(), TraceSource.MV_DOWNLOAD)
						.setData(data).setSuccess(false));
			}
		}
	}

	/**
	 * Removes the cached record for a non-empty hash; an empty hash does nothing.
	 */
	public static void removeRecord(String hash) {
		if (!TextUtils.isEmpty(hash)) {
			ObjectCache.getInstance(KGCommonApplication.getAppContext()).remove(hash);
		}
	}

}
