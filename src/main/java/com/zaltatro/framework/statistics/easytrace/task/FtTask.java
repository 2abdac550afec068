/*
 * SourceTask variant that adds "ft" and "ivar4" after the SourceTask keys, each only when its
 * string is non-null and non-empty. Both strings come from the constructor and are public fields,
 * so they can still change before the payload is assembled.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatRecord;

public class FtTask extends SourceTask{
	
	public String ftValue;
	
	public String ivar4Value;

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		if(!TextUtils.isEmpty(ftValue))
			mKeyValueList.put("ft", ftValue);
		if(!TextUtils.isEmpty(ivar4Value))
			mKeyValueList.put("ivar4", ivar4Value);
	}

	public FtTask(Context context, StatRecord item, String ftStr, String ivar4Str) {
		super(context, item);
		ftValue = ftStr;
		ivar4Value = ivar4Str;
	}

}
