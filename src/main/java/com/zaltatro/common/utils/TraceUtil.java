package com.zaltatro.common.utils;

import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/**
 * Sends a trace event the way the rest of the app does, through BackgroundServiceUtil.trace.
 */
public class TraceUtil {

	private TraceUtil() {
	}

	public static void postEvent(TraceEvent event) {
		BackgroundServiceUtil.trace(event);
	}
}
