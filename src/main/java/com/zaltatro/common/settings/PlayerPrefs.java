/*
 * Typed getters and setters over one preference store covering player, EQ, lyric, download,
 * notification and feedback settings. Most methods read or write a single key and pass a fixed
 * default. The store name is built the same way as AppPrefs's, the package name plus
 * "_preferences". One setting, the auto greeting, takes a different path: when
 * AppInfoUtils.useSharedPrefStore() is true it is kept as a string in a separately named
 * shared-preference file instead of this store.
 */
package com.zaltatro.common.settings;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.channel.MiuiChannelChecker;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.SharedPrefUtil;

public class PlayerPrefs extends PreferenceStore {
	private static PlayerPrefs instance;
	private String prefsName;

	private PlayerPrefs(String name) {
		super(name);
		this.prefsName = name;
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance; the app context must
	 * already exist.
	 */
	public synchronized static PlayerPrefs getInstance() {
		if (instance == null) {
			Context context = KGCommonApplication.getAppContext();
			String pkgName = context.getPackageName();
			String preferenceName = pkgName + "_preferences";
			instance = new PlayerPrefs(preferenceName);
		}
		return instance;
	}

	/** EQ Select */
	private static final String EQ_SELECT = "eq_select";

	private static final String EQ_CUSTOM_VIPER_PATH = "eq_custom_viper_path";
	private static final String EQ_CUSTOM_VIPER_NAME = "eq_custom_viper_name";
	private static final String EQ_STATISTICS_STATE_SEND = "EQ_STATISTICS_STATE_SEND";
	// 自定义EQname
	private static final String EQ_Custom_NAMES = "EQ_Custom_NAMES";
	// 自定义EQvalue
	private static final String EQ_Custom_VALUES = "EQ_Custom_VALUES";
	// 普通EQ开关
	public static final String NORMAO_EQ_OPEN_STATE = "NORMAO_EQ_OPEN_STATE";
	// 频响曲线开关
	public static final String VIPER_EQ_OPEN_STATE = "VIPER_EQ_OPEN_STATE";
	// 离线模式
	public static final String OFFLINE_MODE = "OFFLINE_MODE";
	// 自动下载头像
	private static final String AUTO_DOWNLOAD_AVATAR = "AUTO_DOWNLOAD_AVATAR";
	private static final String AUTO_ROTATE_ICON = "AUTO_ROTATE_ICON";

	/** 自动下载歌曲 */
	private static final String AUTO_DOWNLOAD_SONG = "AUTO_DOWNLOAD_SONG";

	/** 下载路径 */
	private static final String DOWNLOADED_FOLDER = "DOWNLOADED_FOLDER";

	/** 是否需要提示用户更改下载路径 */
	private static final String NEED_SETTING_DOWNLOAD_PATH = "NEED_SETTING_DOWNLOAD_PATH";

	/** 耳机线拔出自动暂停、插入开始播 */
	private static final String ALLOW_HEADSET = "ALLOW_HEADSET";

	/** 锁屏界面的按键显示设置 */
	private static final String LOCK_SCREEN_KEY = "LOCK_SCREEN_KEY";

	/** 摇一摇 */
	private static final String SWING_ACCURACY = "SWING_ACCURACY";

	/** 自动Hello Kugou */
	private static final String AUTO_HELLO_KUGOU = "AUTO HELLO KUGOU_KEY";

	/** 默认音质选择 */
	private static final String DEFAULT_QUALITY_SELECT = "DEFAULT_QUALITY_SELECT";

	/** 默认歌词颜色配色id */
	public static final String LYTIC_FRONT_COLOR = "LYTIC_FRONT_COLOR";
	public static final String LYTIC_BACKGROUND_COLOR = "LYTIC_BACKGROUND_COLOR";

	/** 离线下载 网络 */
	private static final String OFFLINEPLAY_NET_TYPE = "OFFLINEPLAY_NET_TYPE";

	/** 接收消息推送 */
	private static final String AUTO_RECEIVE_MSG_PUSH = "AUTO_RECEIVE_MSG_PUSH";

	private static final String CONTACT_FOR_FEEDBACK = "contact_for_feedback";// 反馈保存的联系方式

	public static final String KEY_CUR_KGSONG_LIST_HASH = "key_cur_kgsong_list_hash";

	private static final String DLNA_FUNCTION = "DLNA_FUNCTION_NEW";

	private static final String IS_WYFEffectEnable = "IS_WYFEffectEnable";

	private static final String SHOW_PLAY_LATER_TIP = "SHOW_PLAY_LATER_TIP";

	private static final String IS_CLEAR_VOICE = "is_clear_voice";

	private static final String IS_DYNAMIC_BASS = "is_dynamic_bass";

	public static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";

	public static final String SOUND_KEY = "SOUND_KEY";

	public static final String VIBRATION_KEY = "VIBRATION_KEY";

	public static final String REDTIPS_KEY = "REDTIPS_KEY";

	public static final String STRANGE_KEY = "STRANGE_KEY";

	public static final String FXFOLLOW_KEY = "FXFOLLOW_KEY";

	public static final String SPECIAL_KEY = "SPECIAL_KEY";

	//桌面歌词举报相关
	private static final String DESK_LYRIC_FEEDBACK_MESSAGE = "desk_lyric_feedback_message";

	public int getEqSelect() {
		// The selected EQ is stored as an int, with 0 as the fallback.
		return get(EQ_SELECT, 0);
	}

	public String getViperPath() {
		return get(EQ_CUSTOM_VIPER_PATH, "");
	}

	public String getViperName() {
		return get(EQ_CUSTOM_VIPER_NAME, "");
	}

	/**
	 * 获取EQ状态的发送时间
	 */
	public long getEqStatisticsSendTime() {
		return get(EQ_STATISTICS_STATE_SEND, 0L);
	}

	/**
	 * 设置EQ状态的发送时间
	 */
	public void setEqStatisticsSendTime(long time) {
		put(EQ_STATISTICS_STATE_SEND, time);
	}

	/**
	 * 获取自定义EQ名称
	 */
	public String getCustomEqNames() {
		return get(EQ_Custom_NAMES, "自定义");
	}

	/**
	 * 获取自定义EQ值
	 */
	public String getCustomEqValues() {
		// The fallback is ten comma-terminated zeros, so a trailing comma is part of the stored
		// format.
		String eqdefault = "0,0,0,0,0,0,0,0,0,0,";
		return get(EQ_Custom_VALUES,
				eqdefault);
	}

	/**
	 * EQ音效是否开启（普通EQ或频响曲线）
	 */
	public boolean isEqEnabled() {
		// True when either switch is on; both fall back to false, so an unset store gives false.
		return isNormalEqOpen() || isViperEqOpen();
	}

	/**
	 * 普通EQ开关状态
	 */
	public boolean isNormalEqOpen() {
		return get(NORMAO_EQ_OPEN_STATE, false);
	}

	/**
	 * 频响曲线音效开关状态
	 */
	public boolean isViperEqOpen() {
		return get(VIPER_EQ_OPEN_STATE, false);
	}

	/**
	 * 获取离线模式
	 */
	public boolean isOfflineMode() {
		return get(OFFLINE_MODE, false);
	}

	/**
	 * Returns true unconditionally and reads no key.
	 */
	public boolean isEqAvailable() {
		boolean result;
			result = true;
		return result;
	}

	public boolean isAutoDownloadAvatar() {
		return get(AUTO_DOWNLOAD_AVATAR, true);
	}

	public boolean setAutoDownloadAvatar(boolean isAutoDownloadAvatar) {
		// Returns whatever the store's put returns for this key.
		return put(AUTO_DOWNLOAD_AVATAR,
				isAutoDownloadAvatar);
	}

	public boolean isAutoRotateIcon() {
		return get(AUTO_ROTATE_ICON, true);
	}

	public boolean setAutoRotateIcon(boolean isAutoRotateIcon) {
		return put(AUTO_ROTATE_ICON,
				isAutoRotateIcon);
	}

	private static final String DESKTOP_LYR = "DESKTOP_LYR";
	/**
	 * 桌面歌词
	 */
	public boolean isDesktopLyric() {
		return get(DESKTOP_LYR, false);
	}

	private static final String LYRIC_desk_TEXT_SIZE_KEY = "LYRIC_desk_TEXT_SIZE_KEY";
	/**
	 * 获取桌面歌词文本大小
	 */
	public float getDesktopLyricTextSize(float defaultValue) {
		// The caller chooses the fallback size.
		return get(LYRIC_desk_TEXT_SIZE_KEY, defaultValue);
	}

	/**
	 * 设置桌面歌词文本大小
	 */
	public boolean setDesktopLyricTextSize(float textSize) {
		return put(LYRIC_desk_TEXT_SIZE_KEY, textSize);
	}

	/**
	 * 是否下载
	 */
	public boolean isAutoDownloadSong() {
		return get(AUTO_DOWNLOAD_SONG, false);
	}

	/**
	 * 设置下载
	 */
	public boolean setAutoDownloadSong(boolean isAutoDownloadSong) {
		return put(AUTO_DOWNLOAD_SONG, isAutoDownloadSong);
	}

	/**
     * 获取下载文件夹由用户自行定义
     */
	public String getDownloadedFolder() {
		// Falls back to StoragePaths.DOWNLOAD_DIR when the user has chosen no folder.
		return get(DOWNLOADED_FOLDER, StoragePaths.DOWNLOAD_DIR);
	}

	/**
	 * 更改下载路径
	 */
	public boolean setDownloadedFolder(String folder) {
		return put(DOWNLOADED_FOLDER, folder);
	}

	private static final String DOWNLOADED_DIR_DETEC = "DOWNLOADED_DIR_DETEC";

	/**
     * 获取下载文件夹检测标记是否被修改,
     */
	public String getDownloadedDirDetect() {
		// The fallback marker is the string "STATUS_INIT".
		return get(DOWNLOADED_DIR_DETEC, "STATUS_INIT");
	}

	/**
     * 设置是否需要提示设置下载路径
     */
	public boolean setNeedSettingDownloadPath(boolean needSetting) {
		return put(NEED_SETTING_DOWNLOAD_PATH,
				needSetting);
	}

	/**
     * 是否需要提示设置下载路径
     */
	public boolean isNeedSettingDownloadPath() {
		// Falls back to true, so the path prompt is requested until
		// setNeedSettingDownloadPath(false) is stored.
		return get(NEED_SETTING_DOWNLOAD_PATH, true);
	}

	/**
     * 是否支持耳机线拔出自动暂停、插入开始播
     */
	public boolean isHeadsetAllowed() {
		return get(ALLOW_HEADSET, true);
	}

	/**
     * 设置是否支持耳机线拔出自动暂停、插入开始播
     */
	public boolean setHeadsetAllowed(boolean allow) {
		return put(ALLOW_HEADSET, allow);
	}

	/**
     * 锁屏界面的按键显示设置
     */
	public boolean isLockScreenKey() {
		// The fallback is the negation of the channel check: false on that channel, true
		// elsewhere.
		return get(LOCK_SCREEN_KEY, !MiuiChannelChecker.isMiuiChannel());
	}

	/**
     * 获取摇一摇
     */
	public int getSwingAccuracy() {
		// Stored as a string; parseInt turns "3" into 3 and throws NumberFormatException for a
		// value such as "" or "abc".
		String sa = get(SWING_ACCURACY, "0");
		return Integer.parseInt(sa);
	}

	/*
     * 自动Hello KuGou
     */
	public boolean isAutoHelloKugou() {
		boolean result = true;
		// Two storage paths are chosen at each call, so reader and writer must see the same
		// useSharedPrefStore() answer to agree.
		if (AppInfoUtils.useSharedPrefStore()) {
			String value = SharedPrefUtil.getInstance(
					KGCommonApplication.getAppContext(), "HelloKugou").getString(
					AUTO_HELLO_KUGOU);
			// 如果没有设置默认是开启的
			if (!TextUtils.isEmpty(value) && !value.equals("true"))
				result = false;
		} else
			result = get(AUTO_HELLO_KUGOU, true);
		return result;
	}

	/*
     * 自动Hello KuGou
     */
	public boolean setAutoHelloKugou(boolean auto) {
		boolean result = true;
		// Matches the read path: the flag is written as "true" or "false" via String.valueOf.
		if (AppInfoUtils.useSharedPrefStore()) {
			SharedPrefUtil.getInstance(KGCommonApplication.getAppContext(),
					"HelloKugou").putString(AUTO_HELLO_KUGOU,
					String.valueOf(auto));
		} else {
			result = put(AUTO_HELLO_KUGOU, auto);
		}
		// On the shared-pref path result stays true whatever putString did; otherwise it is put's
		// return value.
		return result;
	}

	public int getDefaultQualitySelect() {
		// Falls back to the int value of SongQuality.QUALITY_NONE.
		return get(DEFAULT_QUALITY_SELECT,
				SongQuality.QUALITY_NONE.getValue());
	}

	public int getLyricFrontColor() {
		return get(LYTIC_FRONT_COLOR, 0);
	}

	public int getLyricBackgroundColor() {
		return get(LYTIC_BACKGROUND_COLOR, 0);
	}

	public int getDefaultVersion() {
		// A constant 1 that reads no key.
		return 1;
	}



	/**
     * 获取离线下载类型
     */
	public int getOfflinePlayNetType() {
		String type = get(OFFLINEPLAY_NET_TYPE, "0");
		// Stored as a string with "0" as fallback; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(type);
	}

	public boolean isAutoReceiveMsgPush() {
		return get(AUTO_RECEIVE_MSG_PUSH, true);
	}

	/**
	 * 上次反馈留下的联系方式
	 */
	public void setFeedbackContact(String contactValue) {
		// Overwrites the single stored contact, so only the last one given is kept.
		put(CONTACT_FOR_FEEDBACK, contactValue);
	}

	public String getFeedbackContact() {
		return get(CONTACT_FOR_FEEDBACK, "");
	}

	public boolean setCurKgSongListHash(String hash) {
		return put(KEY_CUR_KGSONG_LIST_HASH, hash);
	}

	public String getCurKgSongListHash() {
		// The fallback is an empty string.
		return get(KEY_CUR_KGSONG_LIST_HASH, "");
	}

	public boolean isDlnaFunctionEnabled() {
		return get(DLNA_FUNCTION, true);
	}

	public boolean isWyfEffectEnabled() {
		return get(IS_WYFEffectEnable, false);
	}


	public void setShowPlayLaterTip(boolean value) {
		put(SHOW_PLAY_LATER_TIP, value);
	}

	/**
     * 是否显示稍后播放提示
     */
	public boolean isShowPlayLaterTip() {
		return get(SHOW_PLAY_LATER_TIP, true);
	}

	public boolean isClearVoice() {
		return get(IS_CLEAR_VOICE, false);
	}

	public boolean isDynamicBass() {
		return get(IS_DYNAMIC_BASS, false);
	}

	public boolean isNotificationEnabled() {
		return get(NOTIFICATION_KEY, true);
	}

	public boolean setNotificationEnabled(boolean enabled) {
		return put(NOTIFICATION_KEY, enabled);
	}

	public boolean isSoundEnabled() {
		return get(SOUND_KEY, true);
	}

	public boolean setSoundEnabled(boolean enabled) {
		return put(SOUND_KEY, enabled);
	}

	public boolean isVibrationEnabled() {
		return get(VIBRATION_KEY, true);
	}

	public boolean setVibrationEnabled(boolean enabled) {
		return put(VIBRATION_KEY, enabled);
	}

	public boolean isRedTipsEnabled() {
		return get(REDTIPS_KEY, true);
	}

	public boolean setRedTipsEnabled(boolean enabled) {
		return put(REDTIPS_KEY, enabled);
	}

	//默认为false
	public boolean isStrangeEnabled() {
		// Unlike the neighbouring notification switches, this one falls back to false.
		return get(STRANGE_KEY, false);
	}

	public boolean setStrangeEnabled(boolean enabled) {
		return put(STRANGE_KEY, enabled);
	}

	public boolean isFxFollowEnabled() {
		return get(FXFOLLOW_KEY, true);
	}

	public boolean setFxFollowEnabled(boolean enabled) {
		return put(FXFOLLOW_KEY, enabled);
	}

	public boolean isSpecialEnabled() {
		return get(SPECIAL_KEY, true);
	}

	public boolean setSpecialEnabled(boolean enabled) {
		return put(SPECIAL_KEY, enabled);
	}



	public String getDeskLyricFeedbackMessage() {
		return get(DESK_LYRIC_FEEDBACK_MESSAGE, "");
	}

	/** The desk lyric's log, which the feedback form attaches: the same stored message. */
	public String getDeskLyricLog() {
		return getDeskLyricFeedbackMessage();
	}
}
