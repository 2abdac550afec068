/*
 * Concrete exception upload whose readiness follows UserSettings.isSendStatis(), so outside debug
 * mode it sends only when that returns true.
 */
package com.zaltatro.common.statistics.upload;

import android.content.Context;

import com.zaltatro.common.environment.UserSettings;

/**
 * Exception的发送请求类
 * 
 */
public class ExceptionRequest extends AbstractExceptionRequest {
	public ExceptionRequest(Context context, ExceptionData data) {
		super(context, data);
	}

	@Override
	protected boolean isReady() {
		return UserSettings.isSendStatis();
	}
}
