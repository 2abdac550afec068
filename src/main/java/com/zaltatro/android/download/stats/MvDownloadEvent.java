/*
 * Statistics event that adds MV download fields to the base key-value list from an MvData and a
 * success flag. Its setters return this so that they can be chained.
 */
package com.zaltatro.android.download.stats;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

public class MvDownloadEvent extends ItemTraceEvent {

	private boolean success = false;
	private MvData mvData = null;

	public MvDownloadEvent(Context context, StatRecord item) {
		super(context, item);
	}

	public MvDownloadEvent setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public MvDownloadEvent setData(MvData mvData) {
		this.mvData = mvData;
		return this;
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		// Without data, only the base fields are sent.
		if (mvData != null) {
			mKeyValueList.put("ivar1", mvData.getIvar1());
			mKeyValueList.put("ivar3", mvData.getIvar3());
			// The outcome is written as Chinese text for success or failure.
			mKeyValueList.put("fs", success ? "成功" : "失败");
			mKeyValueList.put("fo", mvData.getSourceOrigin());
			mKeyValueList.put("sty", mvData.getStyleType());
			mKeyValueList.put("ss", mvData.getSongSource());
			// Elapsed milliseconds since the recorded start; for example, a start of 1000 and a
			// current time of 4500 give 3500.
			mKeyValueList.put("at", System.currentTimeMillis()
					- mvData.getStartTime());
			mKeyValueList.put("sn", mvData.getSongName());
			mKeyValueList.put("sbr", mvData.getSourceBranch());
			mKeyValueList.put("sh", mvData.getHash());
		}
	}

}
