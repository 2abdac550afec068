/*
 * Decides from an exception record's oid whether StatisticsSender may send it. Some oids need both
 * the user's statistics setting and the lyric/avatar environment flag, and some need only the user
 * setting. One needs only the play statistics flag, and a few are always allowed.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.upload.AbstractExceptionRequest;
import com.zaltatro.common.statistics.upload.ExceptionData;

public class SendPolicy extends AbstractExceptionRequest {
	public SendPolicy(Context context, ExceptionData data) {
		super(context, data);
	}

	/**
	 * 判断本oid的异常信息是否可以进行上报
	 */
	@Override
	protected boolean isReady() {
		int oid = getData().getOid();
		boolean result = false;
		switch (oid) {
		case 1:
		case 11:
		case 45:
			if (UserSettings.isSendStatis()
					&& EnvManager.isSendLyricAvatarStatis())
				result = true;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
		case 17:
		case 109:
		case 110:
			result = UserSettings.isSendStatis();
			break;
		case 7:
			result = EnvManager.isPlaySendStatis();
			break;
		case 12:
		case 23:
		case 24:
		case 40:
		case 111:
			result = true;
			break;
		}

		// Any oid not listed stays false and is not sent.
		return result;
	}

}
