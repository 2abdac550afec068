/*
 * Prepares a play record upload task and a net song pause buffer task when constructed. It sends
 * both synchronously through the tracker, record upload first, when the background exit calls
 * dispatchTasks.
 */
package com.zaltatro.framework.exit;

import android.content.Context;

import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.kpi.NetSongPauseBufferTask;
import com.zaltatro.framework.statistics.kpi.PlayRecordUpload;

public class ExitStatisticsTasks {

	private PlayRecordUpload recordTask = null;
	private NetSongPauseBufferTask netsongBufferTask = null;

	public ExitStatisticsTasks(Context context) {
		recordTask = new PlayRecordUpload(context, 3, true);
		recordTask.initParamsWithControl();

		netsongBufferTask = new NetSongPauseBufferTask(context);
		netsongBufferTask.initParamsWithControl();
	}

	public void dispatchTasks() {
		DebugLog.logError("exit", "playRecordTask");
		StatisticsSender.sendSyncViaTracker(recordTask);
		DebugLog.logError("exit", "netsongPauseBufferTask");
		StatisticsSender.sendSyncViaTracker(netsongBufferTask);
	}
}
