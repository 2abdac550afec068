/*
 * Sends share and counter-sign analytics events through BackgroundServiceUtil.trace. Each event is
 * a SourceTask built from the application context, an event id and a label. traceGenerate and
 * traceChannelType also attach the source label that CounterSignShareManager keeps under
 * "mem_cache_stat_fo", and send nothing when that entry is missing or not a String.
 */
package com.zaltatro.android.share.countersign;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

/**
 * Trace埋码
 */
public class CounterSignTrace {

	/**
	 * 口令入口类型
	 * @param ft
	 */
	public static void traceShareType(String ft) {
		BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.SHARE_ENTRY_TYPE, ft));
	}

	/**
	 * 分享入口
	 * 
	 * @param fo
	 */
	public static void traceShare(String fo) {
		// The entry-point label is attached as the event source.
		BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.SHARE_ENTRY, "分享").setSource(fo));
	}

	/**
	 * 口令类型
	 * 
	 * @param ft
	 */
	public static void traceCounterSignType(String ft) {
		BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.COUNTER_SIGN_TYPE, ft));
	}

	/**
	 * 口令搜索渠道来源
	 * 
	 * @param fs
	 */
	public static void traceSearch(String fs) {
		BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.COUNTER_SIGN_SEARCH, "口令搜索").setFs(fs));
	}

	/**
	 * 复制分享口令渠道状态
	 */
	public static void traceCopy() {
		BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.COUNTER_SIGN_COPY, "复制口令"));
	}

	/**
	 * 口令生成状态
	 * 
	 * @param fs
	 */
	public static void traceGenerate(String fs) {
		// Read with getMemoryCache rather than takeMemoryCache, so the label survives for later
		// events in the same share flow.
		Object fo = CounterSignShareManager.getMemoryCache("mem_cache_stat_fo");
		if (fo != null && fo instanceof String) {
			BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.COUNTER_SIGN_GENERATE, "口令生成状态").setFs(fs).setSource(fo.toString()));
		}
	}

	/**
	 * 点击渠道
	 * 
	 * @param position
	 */
	public static void traceChannel(int position) {
		// Maps a channel position to a fixed label; positions with no case, such as 2, 7 or 8,
		// send no event.
		switch (position) {
		case 1:
			CounterSignTrace.traceChannelType("微信好友");
			break;
		case 0:
			CounterSignTrace.traceChannelType("微信朋友圈");
			break;
		case 5:
			CounterSignTrace.traceChannelType("新浪微博");
			break;
		case 6:
			CounterSignTrace.traceChannelType("其他平台");
			break;

		case 4:
			CounterSignTrace.traceChannelType("qq空间");
			break;
		case 9:
			CounterSignTrace.traceChannelType("酷口令");
			break;
		case 3:
			CounterSignTrace.traceChannelType("qq好友");
			break;

		default:
			break;
		}
	}

	/**
	 * 渠道来源
	 * 
	 * @param ft
	 */
	public static void traceChannelType(String ft) {
		// Same gate as traceGenerate: with no String label stored, the channel click is not
		// traced.
		Object fo = CounterSignShareManager.getMemoryCache("mem_cache_stat_fo");
		if (fo != null && fo instanceof String) {
			BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(), EasyTraceEvents.SHARE_CHANNEL, ft).setSource(fo.toString()));
		}
	}
}
