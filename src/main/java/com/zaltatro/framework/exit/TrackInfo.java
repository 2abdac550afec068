/*
 * Holds a trace event's record line and sync flag, both read once in the constructor, so later
 * changes to the event are not seen.
 */
package com.zaltatro.framework.exit;

import com.zaltatro.common.statistics.trace2.TraceEvent;

/**
 * 方便数据统计
 *
 */
class TrackInfo {
	private String recordLine = null;
	private boolean synced = false;

	public TrackInfo(TraceEvent task) {
		recordLine = task.recordLine();
		synced = task.isSync();
	}

	public String getRecordLine() {
		return recordLine;
	}

	public boolean isSync() {
		return synced;
	}
}
