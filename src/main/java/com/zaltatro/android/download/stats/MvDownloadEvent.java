package com.zaltatro.android.download.stats;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

public class MvDownloadEvent extends ItemTraceEvent {

	private boolean success = false;
	private MvData mvData = null;

	public MvDownloadEvent(Context context, StatRecord mItem) {
		super(context, mItem);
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
		if (mvData != null) {
			mKeyValueList.add("ivar1", mvData.getIvar1());
			mKeyValueList.add("ivar3", mvData.getIvar3());
			mKeyValueList.add("fs", success ? "成功" : "失败");
			mKeyValueList.add("fo", mvData.getSourceOrigin());
			mKeyValueList.add("sty", mvData.getStyleType());
			mKeyValueList.add("ss", mvData.getSongSource());
			mKeyValueList.add("at", System.currentTimeMillis()
					- mvData.getStartTime());
			mKeyValueList.add("sn", mvData.getSongName());
			mKeyValueList.add("sbr", mvData.getSourceBranch());
			mKeyValueList.add("sh", mvData.getHash());
		}
	}

}
