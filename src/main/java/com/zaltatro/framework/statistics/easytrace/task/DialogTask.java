/*
 * Records an event about an install dialog. Each constructor sets the success or failure text
 * through setFs and keeps the action type and optional extras, and assembleKeyValueList later
 * appends these after the superclass entries.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

public class DialogTask extends ItemTraceEvent {
	
	private int actionType;
	private String svar3Value;
	private int ivar1Value;

	/**
	 * ivar1Value stays at 0 here, and assembleKeyValueList treats 0 as absent, so no "ivar1" entry
	 * is sent.
	 */
	public DialogTask(Context context, StatRecord item, boolean success, int actionType, String svar3Value) {
		super(context, item);
		setFs(toResultText(success));
		this.actionType = actionType;
		this.svar3Value = svar3Value;
	}

	public DialogTask(Context context, StatRecord item, boolean success, int actionType, int ivar1Value, String svar3Value) {
		super(context, item);
		setFs(toResultText(success));
		this.actionType = actionType;
		this.ivar1Value = ivar1Value;
		this.svar3Value = svar3Value;
	}
	
	private static String toResultText(boolean success) {
		return success ? "成功" : "失败";
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		// Action types 1 to 4 map to showing the dialog, tapping install, tapping close and
		// install finished; any other value writes no "svar1".
		if(actionType == 1) {
			mKeyValueList.put("svar1", "展示弹窗");
		} else if(actionType == 2) {
			mKeyValueList.put("svar1", "点击安装按钮");
		} else if(actionType == 3) {
			mKeyValueList.put("svar1", "点击关闭按钮");
		} else if(actionType == 4) {
			mKeyValueList.put("svar1", "安装结束");
		}
		// A zero ivar1Value and a null or empty svar3Value are both omitted, so an explicit 0
		// passed to the second constructor looks the same as no value.
		if(ivar1Value != 0)
			mKeyValueList.put("ivar1", ivar1Value);
		if(!TextUtils.isEmpty(svar3Value)) {
			mKeyValueList.put("svar3", svar3Value);
		}
	}
	
}
