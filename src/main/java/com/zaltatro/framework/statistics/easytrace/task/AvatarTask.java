/*
 * Builds a trace event for an avatar operation. The constructor stores the error code, avatar type
 * and auto flag, and assembleKeyValueList turns them into status, type, mode and error-code
 * entries after the superclass has written its own entries.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

public class AvatarTask extends ItemTraceEvent {

	private int errorCode = -1;
	private boolean autoFlag = false;
	private int avatarType = 0;

	public AvatarTask(Context context, int errorCode, int type, boolean auto) {
		super(context, EasyTraceEvents.AVATAR);
		this.errorCode = errorCode;
		this.avatarType = type;
		this.autoFlag = auto;
	}
	
	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		// An error code of -1 means success: the status becomes the normal label and no "ehc"
		// entry is written.
		mKeyValueList.put("fs", (errorCode == -1 ? "正常" : "错误"));
		// Type 1 is a small avatar and type 2 a large one; any other type leaves "ft" unset.
		if(avatarType == 1) {
			mKeyValueList.put("ft", "小头像");
		} else if(avatarType == 2) {
			mKeyValueList.put("ft", "大头像");
		}
		/* 方式 */
		if(autoFlag) {
			mKeyValueList.put("sap", "自动");
		} else {
			mKeyValueList.put("sap", "手动");
		}
		/* 错误码*/
		if(errorCode != -1)
			mKeyValueList.put("ehc", errorCode);
	}
	
}
