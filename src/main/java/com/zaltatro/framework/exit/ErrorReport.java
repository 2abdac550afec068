/*
 * Builds an error record for an exception caught during exit, together with a crash KPI task and a
 * realtime statistics record, and sends all three in one send() call. The constructor captures the
 * time, stack trace and process id, so the record describes the moment of failure rather than the
 * moment of sending.
 */
package com.zaltatro.framework.exit;

import android.content.Context;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.entity.CrashLogEntry;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.kpi.CrashStatRequest;
import com.zaltatro.framework.statistics.kpi.CrashTypeTask;
import com.zaltatro.framework.statistics.realtime.KGStatisticsRealtimeSend;

/**
 * 错误日志上报
 */
public class ErrorReport {

	private ErrorInfo reportEntity = null;
	private CrashTypeTask kpiTask = null;
	private KGStatisticsRealtimeSend realtimeSend = null;

	public ErrorReport(Context context, Exception e) {
		reportEntity = new ErrorInfo();
		// The formatted time is stored once and reused as the crash task's time, so both records
		// carry the same timestamp.
		reportEntity.setTime(DateUtils2.format(new java.util.Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
		reportEntity.setExceptionInfo(StringUtils.getStackTrace(e));
		reportEntity.setClassName(MediaActivity.class.getName());
		reportEntity.setValue1(String.valueOf(android.os.Process.myPid()));
		reportEntity.setValue2(String.valueOf(1002));

		// The last argument is true only when CrashLogEntry reports an old version above zero.
		kpiTask = new CrashTypeTask(context, 1002,
									reportEntity.getTime(), CrashLogEntry.getOldVersion() > 0);
		kpiTask.initParamsWithControl();

		NetworkRecord data = new NetworkRecord();
		data.setPara(0);
		data.setState(0);
		data.setType(14);
		realtimeSend = new KGStatisticsRealtimeSend(context, data);
		realtimeSend.initParamsWithControl();
	}

	public void send() {
		RequestPackage requestPackage = new CrashStatRequest(reportEntity);
		// A failure of the direct request is swallowed, so the two tracker sends below still run.
		try {
			RequestHelper.create().request(requestPackage, (ResponseHandler) null);
		} catch (Exception e) {
		}
		StatisticsSender.sendAsyncViaTracker(kpiTask);
		StatisticsSender.sendAsyncViaTracker(realtimeSend);
	}

}
