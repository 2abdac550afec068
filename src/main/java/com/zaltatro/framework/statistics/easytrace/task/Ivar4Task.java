/*
 * Extends SourceTask with an optional ivar4 string. The overridden setIvar4 routes through
 * withIvar4, which stores the value and returns this for chaining, and assembleKeyValueList adds
 * it after the parent's entries.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

/**
 * 入口Ivar4 EventTask
 */
public class Ivar4Task extends SourceTask {
	
	private String ivar4;
	
	@Override
	public ItemTraceEvent setIvar4(String ivar4) {
		return withIvar4(ivar4);
	}
	
	public Ivar4Task(Context context, StatRecord record) {
		super(context, record);
	}
	
	public Ivar4Task withIvar4(String ivar4) {
		this.ivar4 = ivar4;
		return this;
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		// The entry is written only when mItem is non-null and ivar4 is neither null nor empty.
		if(mItem != null && !TextUtils.isEmpty(ivar4)) {
			mKeyValueList.put("ivar4", ivar4);
		}
	}

}
