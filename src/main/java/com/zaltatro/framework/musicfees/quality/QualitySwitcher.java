/*
 * Applies a chosen quality to playback and persists it to the per-network play quality settings.
 * switchQuality does nothing for an empty hash. Otherwise it sets the user-selected quality
 * directly, or for kuqun playback builds a KuqunQuality from the current kuqun id and hash and
 * sends it, refusing with a message while the member live status is set. Saving is optional and
 * goes through saveQualitySetting, which writes the Wi-Fi or non-Wi-Fi setting only for allowed
 * values.
 */
package com.zaltatro.framework.musicfees.quality;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;

/**
 * 音质切换处理
 *
 */
public class QualitySwitcher {
	/**
	 * 切换音质，targetHash为空时不切换
	 */
	public static boolean switchQuality(String targetHash, int toQuality,
			boolean needSaveQuality, boolean isNeedCheckQuality) {
		boolean result = false;
		if (!TextUtils.isEmpty(targetHash)) {
			// 非酷群播放，直接设置用户选择的音质
			if (!PlaybackServiceUtil.isKuqunPlaying()) {
				PlaybackServiceUtil.setUserSelQuality(targetHash, toQuality,
						isNeedCheckQuality);
			} else {
				// 酷群播放，如果是群主开播状态，不可切换音质
				if (PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
					ToastUtil.showMessage(
							KGCommonApplication.getAppContext(),
							"群主直播中，您暂时无法切换音质");
					// Returns before any saving, so a refused switch leaves the settings
					// untouched.
					return false;
				}
				KuqunQuality kuqunQuality = new KuqunQuality();
				kuqunQuality.setKuqunId(PlaybackServiceUtil.getCurrentKuqunId());
				kuqunQuality.setCurrentHash(PlaybackServiceUtil.getHashvalue());
				kuqunQuality.setTargetHash(targetHash);
				kuqunQuality.setTargetQuality(toQuality);
				PlaybackServiceUtil.changeKuqunQuality(kuqunQuality);
			}
			if (needSaveQuality) {
				saveQualitySetting(toQuality);
			}
			result = true;
		}
		return result;
	}

	/**
	 * 按当前网络保存播放音质设置
	 * 
	 * @param toQuality
	 */
	public static void saveQualitySetting(int toQuality) {
		boolean isWifiNetwork = NetworkUtils.isWifi(KGCommonApplication
				.getAppContext());
		// Low quality is allowed only off Wi-Fi; high, highest and super are allowed on both;
		// anything else is not saved. Each setting is written only when it differs from the stored
		// value.
		if (isQualityAllowed(isWifiNetwork, toQuality)) {
			if (isWifiNetwork) {
				if (GeneralSetting.getInstance().getPlayWifiQuality() != toQuality) {
					GeneralSetting.getInstance().setPlayWifiQuality(toQuality);
				}
			} else {
				if (GeneralSetting.getInstance().getPlay2gQuality() != toQuality) {
					GeneralSetting.getInstance().setPlay2gQuality(toQuality);
				}
			}
		}
	}

	/**
	 * 判断音质是否允许
	 * 
	 * @param isWifiNetwork
	 * @param toQuality
	 * @return
	 */
	private static boolean isQualityAllowed(boolean isWifiNetwork, int toQuality) {
		boolean result = true;
		if (toQuality == SongQuality.QUALITY_LOW.getValue()) {
			result = !isWifiNetwork;
		} else if (toQuality == SongQuality.QUALITY_HIGH.getValue()
				|| toQuality == SongQuality.QUALITY_HIGHEST.getValue()
				|| toQuality == SongQuality.QUALITY_SUPER.getValue()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 根据网络类型更改音质
	 */
	public static void saveQualityByNet(int qualityType, int nettype) {
		//1是WIFI状态，0是2G或者3G状态
		if (nettype == 0) {
			GeneralSetting.getInstance().setPlay2gQuality(qualityType);
		} else if (nettype == 1) {
			GeneralSetting.getInstance().setPlayWifiQuality(qualityType);
		}
		// The broadcast is sent for every nettype, including values other than 0 and 1 that change
		// no setting.
		BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.online_listen_quality_set_sucess"));
	}
}
