/*
 * Collects exit-time trace events as TrackInfo records and later writes them through the
 * EasytraceService writer. queueTraces builds events from settings: general settings status,
 * equalizer state at most once per day, one-key volume duration, play quality for mobile and WIFI,
 * and library statistics. flushTracks writes sync records directly and hands the others to
 * TaskExecutor, and shutdownWriter flushes and stops the writer. Background exit calls
 * queueTraces, flushTracks and shutdownWriter in that order, from separate helper steps.
 */
package com.zaltatro.framework.exit;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.app.eq.EqPresets;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.statistics.EasytraceService;
import com.zaltatro.common.statistics.TaskExecutor;
import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.DurationTask;
import com.zaltatro.framework.statistics.easytrace.task.FtTask;
import com.zaltatro.framework.statistics.easytrace.task.ItemNameTask;
import com.zaltatro.framework.statistics.easytrace.task.LibraryStatsTask;
import com.zaltatro.framework.statistics.easytrace.task.SettingsStatusTask;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出时收集统计任务并写入
 */
public class ExitTraceTracker {
	private Context context;
	private EasytraceService statsWriter;
	/**
	 * Filled by queueTraces and set to null by flushTracks, so a second flush does nothing.
	 */
	private List<TrackInfo> trackList;

	public ExitTraceTracker(Context context) {
		this.context = context;
		trackList = new ArrayList<TrackInfo>();
		statsWriter = EasytraceService.getInstance(context);
	}

	public void shutdownWriter() {
		if (statsWriter != null) {
			statsWriter.flush();
			statsWriter.stopTimer();
		}
	}

	// 收集需要处理的任务
	public void queueTraces() {
		// 设置状态
		addTask(new SettingsStatusTask(context));
		// 均衡器模式统计
		if (!DateUtils.isToday(PlayerPrefs.getInstance().getEqStatisticsSendTime())) {
			PlayerPrefs.getInstance().setEqStatisticsSendTime(System.currentTimeMillis());
			// 开关统计
			if (PlayerPrefs.getInstance().isEqEnabled()) {
				addTask(new SourceTask(context, EasyTraceEvents.EQ_ENABLED));
				// 模式统计
				SourceTask eqModeTask = new SourceTask(context,
						EventMapper.getEqModeEvent());
				// For index -3 (EQ_MODE_VIPER), the mode task's source is the viper file name
				// without extension, or empty when that is null, and an extra task records the
				// viper name.
				if (EqPresets
						.getSavedPresetIndex(KGCommonApplication.getAppContext()) == -3) {
					String viperId = FileUtils
							.getFileNameWithoutExtension(PlayerPrefs
									.getInstance().getViperPath());
					if (viperId == null) {
						viperId = "";
					}
					eqModeTask.setSource(viperId);

					FtTask eqMoreTask = new FtTask(context,
							EasyTraceEvents.EQ_VIPER_NAME, PlayerPrefs.getInstance()
									.getViperName(), null);
					addTask(eqMoreTask);
				}
				addTask(eqModeTask);
			} else {
				addTask(new SourceTask(context,
						EasyTraceEvents.EQ_DISABLED));
			}
			// 自定义均衡器数量
			int customEqNum = EqPresets.loadPresets(context).size() - 1;
			addTask(new ItemNameTask(String.valueOf(customEqNum), null,
					EasyTraceEvents.EQ_CUSTOM_COUNT));
		}

		// 一键放大音量统计
		if (GeneralSetting.getInstance().isOpenOnekeyIncreaseVolumn()) {
			long beginTime = GeneralSetting.getInstance()
					.getOpenOnekeyIncreaseVolumnTimestamp();
			// Long.MIN_VALUE means there is no start time. The duration is in whole minutes, e.g.
			// 150000 ms gives 2. The timestamp is reset to Long.MIN_VALUE below, so each opening
			// is counted at most once.
			if (beginTime != Long.MIN_VALUE) {
				long endTime = System.currentTimeMillis();
				long minutes = (endTime - beginTime) / 1000 / 60;
				addTask(new DurationTask(context, minutes));
			}
		}

		// 取音质画质设置
		EasyTraceEvents qualityEvent2G = EventMapper.getQualityEvent(
				GeneralSetting.getInstance().getPlay2gQuality(), false);
		EasyTraceEvents qualityEventWIFI = EventMapper.getQualityEvent(
				GeneralSetting.getInstance().getPlayWifiQuality(), true);
		// getQualityEvent returns null for levels outside 0 to 3, and those levels are skipped.
		if (qualityEvent2G != null) {
			addTask(new SourceTask(context, qualityEvent2G));
		}
		if (qualityEventWIFI != null) {
			addTask(new SourceTask(context, qualityEventWIFI));
		}

		DebugLog.logInfo("samwu", "quality2G@" + qualityEvent2G
				+ " qualityWIFI@" + qualityEventWIFI);
		GeneralSetting.getInstance().setOpenOnekeyIncreaseVolumnTimestamp(
				Long.MIN_VALUE);
		DebugLog.logError("exit", "trace shutdown");
		addTask(new LibraryStatsTask(context));
	}

	// 加入需要处理的任务列表
	private void addTask(TraceEvent task) {
		try {
			// When not on WIFI, each task is marked postponed before its record line is taken.
			if (!NetworkUtils.isWifi(context)) {
				task.setPostpone();
			}
			// TrackInfo reads the record line now, so the line reflects state at queue time, not
			// at flush time.
			TrackInfo trackInfo = new TrackInfo(task);
			trackList.add(trackInfo);
		} catch (Exception e1) {

		}
	}

	// 开始处理任务列表
	public void flushTracks() {
		if (trackList != null && trackList.size() > 0) {
			for (TrackInfo trackInfo : trackList) {
				writeTrack(trackInfo);
			}
			trackList.clear();
			trackList = null;
		}
	}

	private void writeTrack(final TrackInfo trackInfo) {
		if (statsWriter == null) {
			statsWriter = EasytraceService.getInstance(context);
		}
		// 如果是同步的就直接调用写入，反之交由线程池管理
		if (trackInfo.isSync()) {
			statsWriter.trace(trackInfo.getRecordLine());
		} else {
			TaskExecutor statisticsThreadPool = TaskExecutor
					.getInstance();
			statisticsThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						if (trackInfo != null) {
							String recodeLine = trackInfo.getRecordLine();
							if (!TextUtils.isEmpty(recodeLine)) {
								statsWriter.trace(recodeLine);
							}
						}
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
			});
		}
	}
}
