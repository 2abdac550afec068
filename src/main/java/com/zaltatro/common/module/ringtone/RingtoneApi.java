/*
 * Contract for ringtone operations implemented in a separate class. RingtoneLoader instantiates
 * that class by reflection on each call, so implementations need a public no-argument constructor.
 */
package com.zaltatro.common.module.ringtone;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.module.ringtone.model.PackRingtone;

import java.util.List;

public interface RingtoneApi {

	/**
	 * 获取铃声列表
	 */
	public List<PackRingtone> getPackRingtones(Context context);

	/**
	 * 带默认铃声的铃声列表
	 */
	public List<PackRingtone> getRingtonesWithDefaults(Context context,
			Uri defaultPhoneUriThis, Uri defaultSMSUriThis,
			Uri defaultAlarmUriThis, List<PackRingtone> origPackRingtones);

	/**
	 * 更新铃声
	 */
	public boolean updateRingtone(Uri pathTo, Uri pathFrom);

}
