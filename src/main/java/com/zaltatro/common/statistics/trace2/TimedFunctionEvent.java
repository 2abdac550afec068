/*
 * Trace event that writes a StatRecord's id, name, destination and category plus a time value
 * under spt, with no hash. Every pair is written without checks, so function must be non-null.
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatRecord;

public class TimedFunctionEvent extends TraceEvent {
	StatRecord function;
	long time;
	
	public TimedFunctionEvent(Context context, long time, StatRecord function) {
		super(context);
		this.time = time;
		this.function = function;
	}

	@Override
	protected void assembleKeyValueList() {
		
		mKeyValueList.putInt("a", function.getId());
		mKeyValueList.put("b", function.getName());
		mKeyValueList.putLong("spt", time);
		mKeyValueList.put("ft", function.getDest());
		mKeyValueList.put("r", function.getCategory());
	}

}
