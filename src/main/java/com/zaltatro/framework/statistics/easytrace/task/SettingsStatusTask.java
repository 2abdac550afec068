/*
 * Snapshots user settings into one settingsStatus event. Most PlayerPrefs switches become 1 or 0
 * in ivar1 to ivar12, a query for enabled alarms sets svar1, and three GeneralSetting quality
 * values fill svar2 to svar4. All values are read when the payload is assembled, not when the task
 * is built.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.database.AlarmQuery;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

public class SettingsStatusTask extends ItemTraceEvent
{
	public SettingsStatusTask(Context context)
	{
		super(context, EasyTraceEvents.settingsStatus);
	}

	@Override
	protected void assembleKeyValueList()
	{
		super.assembleKeyValueList();

		mKeyValueList.putInt("ivar1", PlayerPrefs.getInstance().isOfflineMode() ? 1 : 0);
		mKeyValueList.putInt("ivar2", PlayerPrefs.getInstance().isDesktopLyric() ? 1 : 0);
		mKeyValueList.putInt("ivar3", PlayerPrefs.getInstance().isAutoHelloKugou() ? 1 : 0);
		mKeyValueList.putInt("ivar4", PlayerPrefs.getInstance().isDlnaFunctionEnabled() ? 1 : 0);
		mKeyValueList.putInt("ivar5", PlayerPrefs.getInstance().isHeadsetAllowed() ? 1 : 0);
		// Any non-zero accuracy reports 1; for example, an accuracy of 3 gives 1.
		mKeyValueList.putInt("ivar6", PlayerPrefs.getInstance().getSwingAccuracy() != 0 ? 1 : 0);
		mKeyValueList.putInt("ivar7", PlayerPrefs.getInstance().isAutoDownloadAvatar() ? 1 : 0);
		mKeyValueList.putInt("ivar8", PlayerPrefs.getInstance().isAutoDownloadSong() ? 1 : 0);
		String currentFloder = PlayerPrefs.getInstance().getDownloadedFolder();
		// 1 only when the download folder equals the default download directory exactly; a null or
		// empty folder gives 0.
		if (!TextUtils.isEmpty(currentFloder) && StoragePaths.ShiquDownloadDir.equals(currentFloder))
			mKeyValueList.putInt("ivar9", 1);
		else
			mKeyValueList.putInt("ivar9", 0);
		// Reports the raw net-type value, not a 1/0 flag.
		mKeyValueList.putInt("ivar10", PlayerPrefs.getInstance().getOfflinePlayNetType());
		
		mKeyValueList.putInt("ivar11", PlayerPrefs.getInstance().isAutoReceiveMsgPush() ? 1 : 0);
		
		mKeyValueList.putInt("ivar12", PlayerPrefs.getInstance().isLockScreenKey() ? 1 : 0);

		Cursor mCursor = null;
		try
		{
			// Any enabled alarm row sets svar1 to 1. A null cursor, no rows or a thrown exception
			// each report 0, and the finally block closes any cursor that was opened.
			mCursor = AlarmQuery.queryEnabledAlarms(true);
			if (mCursor != null && mCursor.moveToFirst())
				mKeyValueList.putInt("svar1", 1);
			else
				mKeyValueList.putInt("svar1", 0);
		}
		catch (Exception e)
		{
			mKeyValueList.putInt("svar1", 0);
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
		}

		mKeyValueList.put("svar2", GeneralSetting.getInstance().getPlay2gQuality());
		mKeyValueList.put("svar3", GeneralSetting.getInstance().getPlay2gQualityCurrent());
		mKeyValueList.put("svar4", GeneralSetting.getInstance().getPlayWifiQuality());
	}
}
