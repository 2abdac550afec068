/*
 * Singleton store named "setting". It holds process ids, exit state, skin, account, ringtone, x86
 * code, traffic protection, loading timestamps and generated identifiers. Most methods read or
 * write one key. isRingtoneUserValid judges a stored timestamp against a 30-day window.
 * getLoadingUserType builds a bit mask from three timestamps. getAppUuid creates and stores an
 * identifier on first use. The love playlist version key is prefixed with the stored login name,
 * so it follows whoever is logged in.
 */
package com.zaltatro.common.settings;

import android.text.TextUtils;

import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.constant.PathConstants;

import java.util.UUID;

public class SettingPrefs extends PreferenceStore {
    /**
     * volatile so the double-checked null test sees a fully built instance.
     */
    private static volatile SettingPrefs instance;
    /**
     * The zero-length array serves only as a monitor object.
     */
    private byte[] lock = new byte[0];// 保护退出状态的读写

    private SettingPrefs(String name) {
        super(name);
    }

    /**
     * The method is itself synchronized on the class, so the inner block takes that same monitor
     * again.
     */
    public synchronized static SettingPrefs getInstance() {
        if (instance == null) {
            synchronized (SettingPrefs.class) {
                if (instance == null) {
                    String preferenceName = "setting";
                    instance = new SettingPrefs(preferenceName);
                }
            }
        }
        return instance;
    }

    public int getPidBackprocess() {
        // Both process ids fall back to -1 when nothing is stored.
        return get("kugou_pid_backprocess", -1);
    }

    public int getPid() {
        return get("kugou_pid", -1);
    }

    /********************
     * 获取app是否已退出
     */
    public boolean isExitApp() {
        // Reads and writes of the exit flag share this monitor, so a read cannot interleave with
        // setExitApp's put.
        synchronized (lock) {
            return get("is_exit_app_key", false);
        }
    }

    /**
     * 设置 app退出状态
     */
    public boolean setExitApp(boolean isExit) {
        // The log line is written before the lock is taken.
        DebugLog.logInfo("exit::CommonSettingPrefs", "setExitApp value = " + isExit);
        synchronized (lock) {
            return put("is_exit_app_key", isExit);
        }
    }


    /**************** 皮肤所有 **********************************/

    /**
     * 保存使用的VIP皮肤名
     */
    public boolean setVipSkinName(String skinName) {
        return put("used_vip_skin_name",
               skinName);
    }



    
    public String getSkinCustomVersion(){
    	return get("skin_custom_version_key_acache", "");
    }
    
    public boolean setSkinCustomVersion(String skinVerName){
    	return put("skin_custom_version_key_acache", skinVerName);
    }
    
    /**
     * 设置是否显示皮肤更新对话框
     */
    public boolean setShowSkinUpdateDialog(boolean value){
    	return put("show_skin_update_dialog", value);
    }
    
    
    /********************
     * 获取用户id
     * 
     * @return 用户id
     */
    public int getUserId() {
		return get("userid", 0);
    }

    /**
     * 获取登陆用户的字符串ID
     */
    public String getLoveUserName() {
		return get("loveusername", "");
    }



    /**
     * 获取签名
     */
    public String getLoveSign() {
		return get("lovesign", "");
    }
    
    public String getLocalVipType() {
        // The int is turned into a decimal string, so an unset value comes back as "0".
        return String.valueOf(get("localviptype", 0));
    }

    /**
     * 用户的音乐类型
     */
    public int getUserMusicType() {
		return get("user_music_type", 0);
    }

    
    public boolean isLoveAutoLogin() {
		return get("isLoveAutoLogin", false);
    }

    public boolean setLoveRememberPwd(boolean remember) {
		return put("isLoveRememberPwd",remember);
    }
    
	
	/**
	 * 根据头像路径获取本地路径
	 */
	public String getAvatarPath(String url) {
		String filePath = null;

		// A null or empty url returns null.
		if (!TextUtils.isEmpty(url)) {
			String items[] = url.split("/");
			if (items.length >= 1) {
				if (url.contains("sina") || url.contains("qlogo")
						|| url.contains("tencent")) {
					filePath = PathConstants.AVATAR_DIR + items[items.length - 2]
							+ items[items.length - 1] + ".jpg";
				} else {
					// Otherwise only the last segment is kept: ".../u/a.png" gives AVATAR_DIR +
					// "a.png".
					filePath = PathConstants.AVATAR_DIR + items[items.length - 1];
				}
			}
		}

		return filePath;
	}

	/**
	 * 是通过哪个平台注册的
	 */
	public int getUserThirdPlatform() {
		return get("user_third_platform", 0);
	}

	/**
     * 保存“我的最爱”lovelist的版本号，需要通过用户名区分
     */
    public boolean setLovePlaylistVersion(int version) {
		// The key is the login name followed by "loveplaylistver", so name "abc" uses
		// "abcloveplaylistver" and each user keeps a separate version.
		return put(getLoveUserName() + "loveplaylistver", version);
    }

    /**
     * 读取“我的最爱”lovelist的版本号，需要通过用户名区分
     */
    public int getLovePlaylistVersion() {
		// Must build the key exactly as setLovePlaylistVersion does, or a stored version is not
		// found.
		return get(getLoveUserName() + "loveplaylistver", 0);
    }


	/**
	 * 获取安装唯一标示
	 */
	public String getInstallUuid() {
		return get("install_uuid", "");
	}


    /********************
     * 铃声用户是否在有效期内
     */
    public boolean isRingtoneUserValid() {
        long timestamp = get("ringtone_user_vailtime",
               0L);
        long t = System.currentTimeMillis();
        // A timestamp at or after now counts as invalid, and so does the 0 fallback once the
        // 30-day check runs.
        if (t <= timestamp) {
            return false;
        }
        long day = t - timestamp;
        long oneDay = 24 * 60 * 60 * 1000L;
        long month = 30L;// 假设30天是一个月
        // Integer division keeps whole days only: 30 days 23 hours gives 30 and stays valid, while
        // 31 days gives 31 and fails.
        day = day / oneDay;

        if (day > month) {
            return false;
        }
        return true;
    }

    /********************
     * 设置安装唯一标示
     */
    public boolean setInstallUuid(String uuid) {
		return put("install_uuid", uuid);
    }
    
    /*************************
     * 是否已经下载x86代码
     */
    public boolean isDownloadX86Code() {
        return get("is_download_x86code",
                false);
    }
    
    /*************************
     * 获取x86代码版本
     */
    public int getX86Version() {
        return get("x86_version", 0);
    }
    
    /**
     * 获取安装的x86版本
     */
    public int getX86InstallVersion() {
        return get("x86_install_version", -1);
    }

    public boolean setDownloadShortnameEnabled(boolean enabled) {
        return put("enabled_download_shortname", enabled);
    }
    public boolean isDownloadShortnameEnabled() {
        return get("enabled_download_shortname", false);
    }

    
    /*************************
     * 程序是否处于流量保护状态内
     */
    public boolean isTrafficProtected() {
        // Getter and setter share the key spelling "is_traffic_proected"; changing it in one place
        // would leave stored values unread. The fallback is true.
        return get("is_traffic_proected", true);
    }
    
    /*************************
     * 设置流量保护状态
     */
    public void setTrafficProtected(boolean isProtected) {
        put("is_traffic_proected", isProtected);
        // Logged after the put, whatever the put did.
        DebugLog.logDebug("setting", "setTrafficProtected:" + isProtected);
    }


    /********************
     * 获取fanxing加载时间戳
     */
    public long getLoadingFanxingTime() {
        long timestamp = get("loading_fanxing_time_stamp",
                0L);
        return timestamp;
    }

    
    public long getLoadingKtvTime() {
        long timestamp = get("loading_ktv_time_stamp",
                0L);
        return timestamp;
    }
    
    public long getLoadingGameTime() {
        long timestamp = get("loading_game_time_stamp",
                0L);
        return timestamp;
    }
    /*********************
     * 获取用户的组合类型
     *  1: start ，2:fx， 4:ktv，8:游戏 
     * 15:start+fx+ktv+game 组合
     */
    public int getLoadingUserType() {
        // Bit 0x1 is always set. With the fx timestamp 1 day old, ktv 5 days old and game unset
        // (0), the result is 0x1|0x2 = 3.
        int type = 0x1;
        long now = System.currentTimeMillis();
        // Three days in milliseconds, 259,200,000; the trailing L makes the last multiply a long.
        long mode = 1000 * 60 * 60 * 24 * 3L;
        long lastFx = getLoadingFanxingTime();
        long lastKtv = getLoadingKtvTime();
        long lastGame = getLoadingGameTime();
        if (now - lastFx < mode) {
            type = type | 0x2;
        }
        if (now - lastKtv < mode) {
            type = type | 0x4;
        }
        if (now - lastGame < mode) {
            type = type | 0x8;
        }
        return type;
    }

    public void setPullMessageFeedback(String jsonStr) {
        put("pull_message_feedback", jsonStr);
    }

    public void setPullMessageFeedbackShowDot(boolean value) {
        put("pull_message_feedback_can_show_dot", value);
    }

    public void setUserStatus(int status){
		put("user_status", status);
    }

    public int getUserStatus() {
		return get("user_status", 0);
    }

    /*********
     * 获取app的uuid
     */
    public String getAppUuid() {
        String uuid =
                get("app_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            // On first use a random UUID with hyphens removed, 32 hex characters, is stored, and
            // later calls return that stored value.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            Assertions.assertTrue(uuid.length() == 32);
            put("app_uuid", uuid);
        }
        return uuid;
    }


}
