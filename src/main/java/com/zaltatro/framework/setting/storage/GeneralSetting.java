package com.zaltatro.framework.setting.storage;

import android.text.TextUtils;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class GeneralSetting extends PreferenceStore {
    private static GeneralSetting instance;
    private final byte[] lock = new byte[0];

    private GeneralSetting(String instanceName) {
        super(instanceName);
    }

    public synchronized static GeneralSetting getInstance() {
        if (instance == null)
            instance = new GeneralSetting("setting");
        return instance;
    }

    /** 设置歌单ID */
    public boolean setCurrentPlayList(long listId) {
        return putLong("current_play_list", listId);
    }

    /**
     * 获取更新封面已经使用过的帐号的userid
     */
    public ArrayList<String> getUsedUpdateAccounts() {
        String usedAccounts = getString("used_update_playlist_cover_pic_accounts", "");
        ArrayList<String> resultAccounts = new ArrayList<String>();
        try {
            if (!TextUtils.isEmpty(usedAccounts)) {
                String[] tmp = usedAccounts.split(String.valueOf((char) '\u0007'));
                for (String tag : tmp) {
                    if (!TextUtils.isEmpty(tag)) {
                        resultAccounts.add(tag);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("xyz", "getUsedUpdateAccounts:" + e.toString());
        }
        return resultAccounts;
    }

    /**
     * 添加更新歌单封面使用过的帐号的userid
     * 
     * @param userId
     */
    public void addUsedUpdateAccount(String userId) {
        String usedAccounts = getString("used_update_playlist_cover_pic_accounts", "");
        boolean hasContain = false;
        try {
            if (!TextUtils.isEmpty(usedAccounts)) {
                String[] tmp = usedAccounts.split(String.valueOf((char) '\u0007'));
                for (String tag : tmp) {
                    if (!TextUtils.isEmpty(tag) && tag.equals(userId)) {
                        hasContain = true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("xyz", "getUsedUpdateAccounts:" + e.toString());
        }
        if (!hasContain) {
            StringBuilder sb = new StringBuilder(usedAccounts);
            sb.append(userId).append(String.valueOf((char) '\u0007'));
            putString("used_update_playlist_cover_pic_accounts", sb.toString());
            DebugLog.logError("xyz", "保存在本地的账号值：" + sb.toString());
        }
    }

    public long getCoverInstallDateTemp() {
        return getLong("coverInstallDateTemp", 0L);
    }

    /**
     * 小尺寸头像模式
     */
    public boolean isSmallAvatarMode() {
        return getBoolean("smallAvatarMode", true);
    }

    /**
     * 当前设置的亮度 -1：未手动设置亮度，用默认亮度
     */
    public int getCurrentBrightness() {
        return getInt("current_brightness", -1);
    }

    public boolean setCurrentBrightness(int brightness) {
        return putInt("current_brightness", brightness);
    }

    public long getDialogUpdatePopDate() {
        return getLong("dialog_update_pop_date", 0L);
    }

    public boolean setDialogUpdatePopDate(long updatePopDate) {
        return putLong("dialog_update_pop_date", updatePopDate);
    }

    public boolean isFilterTime() {
        return getBoolean("filter_time", true);
    }

    public boolean setFilterTime(boolean isfilter) {
        return putBoolean("filter_time", isfilter);
    }

    public int getInstallType() {
        return getInt("installType", 0);
    }

    public long getNewInstallDate() {
        return getLong("newInstallDate", 0L);
    }

    /**
     * 本地音乐排序方式
     */
    public int getLocalAudioSortType() {
        return getInt("local_audio_sort_type_key", 3);
    }

    /***
     * 是否第一次自定义排序
     * 
     * @param isFirstCustomSort
     */
    public boolean setLocalAudioSortIsFirstCustomSort(boolean isFirstCustomSort) {
        return putBoolean("local_audio_sort_is_first_custom_sort", isFirstCustomSort);
    }

    public boolean isLocalAudioSortIsFirstCustomSort() {
        return getBoolean("local_audio_sort_is_first_custom_sort", true);
    }

    public boolean setLocalAudioSortIsFirstPlayCountSort(boolean isFirstPlayCountSort) {
        return putBoolean("local_audio_sort_is_first_play_count_sort", isFirstPlayCountSort);
    }

    /**
     * 取消的扫描结果路径
     */
    public String getResultCancelPaths() {

        return getString("result_cancel_paths", "");
    }

    /**
     * 设置过滤的文件夹路径
     * 
     * @param paths
     */
    public boolean setFilterPaths(String paths) {
        return putString("filter_paths", paths);
    }

    /**
     * 获取过滤的文件夹路径
     */
    public String getFilterPaths() {
        return getString("filter_paths", "");
    }

    /**
     * 是否第一次启动
     */
    public boolean isFirstStart() {
        return getBoolean("isFirstStart", true);
    }

    /**
     * 播放界面是否在运行
     */
    public boolean setPlayerRunning(boolean isrunning) {
        return putBoolean("player_running", isrunning);
    }

    /**
     * 判断铃声是否仍在有效期内（30天）
     */
    public boolean isRingtoneValid() {
        long buyTime = getLong("ringtone_user_vailtime", 0l);
        long cur = System.currentTimeMillis();
        boolean offtime = cur > buyTime;
        long dif = (cur - buyTime) / (1000 * 60 * 60 * 24);
        return offtime && (dif <= 30);
    }

    /**
     * 保存新歌的id
     * 
     * @param ids
     */
    public void addNewAddKgSongIds(long[] ids) {
        if (ids.length > 0) {
            String songidStr = "";
            for (int i = 0; i < ids.length; i++) {
                songidStr = songidStr + ids[i] + ",";
            }
            songidStr += ",";
            putString("new_add_kgsong", songidStr);
        }
    }

    public long[] getNewAddKgSongIds() {
        long[] result = null;
        String new_add_songs_id = getString("new_add_kgsong", "");
        if (new_add_songs_id != null && !new_add_songs_id.equals("")) {
            if (new_add_songs_id.contains(",")) {
                long[] idstmp;
                String[] tmp = new_add_songs_id.split(",");
                idstmp = new long[tmp.length];
                int count = 0;
                for (int i = 0; i < tmp.length; i++) {
                    if (tmp[i] != "") {
                        try {
                            idstmp[i] = Long.parseLong(tmp[i]);
                            count++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                result = new long[count];
                for (int i = 0; i < count; i++) {
                    result[i] = idstmp[i];
                }
            }
        }
        return result;
    }

    public void clearNewAddKgSongIds() {
        putString("new_add_kgsong", " ");
    }

    /**
     * 专辑页面头像模式
     */
    public CoverStyle.CoverType getAlbumScreenAvatarType() {
        int index = getInt("show_album_screen_avatar_dft", CoverStyle.CoverType.FullScreen.ordinal());
        return CoverStyle.fromOrdinal(index);
    }

    /***
     * 2g网络品质
     * 
     * @param quality
     */
    public boolean setPlay2gQuality(int quality) {
        return putInt("play_2g_quality", quality);
    }

    public int getPlay2gQuality() {
        return getInt("play_2g_quality", SongQuality.QUALITY_LOW.getValue());
    }

    public int getPlay2gQualityCurrent() {
        return getPlay2gQuality();
    }

    /***
     * wifi网络品质
     * 
     * @param quality
     */
    public boolean setPlayWifiQuality(int quality) {
        return putInt("play_wifi_quality", quality);
    }

    public int getPlayWifiQuality() {
        return getInt("play_wifi_quality", SongQuality.QUALITY_HIGH.getValue());
    }

    /***
     * 是否开启了一键增加音量
     */
    public boolean isOpenOnekeyIncreaseVolumn() {
        return getBoolean("is_open_onekeyincrease_volumn", false);
    }

    public boolean setOpenOnekeyIncreaseVolumn(boolean flag) {
        return putBoolean("is_open_onekeyincrease_volumn", flag);
    }

    /** 保存开启一键增加音量的时间（取当前时间，不使用参数） */
    public void setOpenOnekeyIncreaseVolumnTimestamp(long timestamp) {
        putLong("open_onekeyincrease_volumn_timestamp", System.currentTimeMillis());
    }

    public long getOpenOnekeyIncreaseVolumnTimestamp() {
        return getLong("open_onekeyincrease_volumn_timestamp", Long.MIN_VALUE);
    }

    /***
     * 是否显示一键增加音量提示框
     */
    public boolean isShowOnekeyIncreaseVolumnDialog() {
        return getBoolean("is_show_onekeyincrease_volumn_dialog", true);
    }

    public boolean setAutoScanInterrupted(boolean flag) {
        return putBoolean("is_auto_scan_interrputed", flag);
    }

    public boolean setShowOnekeyIncreaseVolumnDialog(boolean flag) {
        return putBoolean("is_show_onekeyincrease_volumn_dialog", flag);
    }

    /***
     * 保存是否安装之后首次发起云同步请求
     * 
     * @param flag
     */
    public boolean setFirstCloudSyncAfterInstall(boolean flag) {
        return putBoolean("is_first_cloud_sync_after_install", flag);
    }

    public boolean isFirstCloudSyncAfterInstall() {
        return getBoolean("is_first_cloud_sync_after_install", true);
    }

    public void setPlaylistName(String playlistName) {
        getInstance().putString("which_", playlistName);

    }

    public void setPlaylistSongHasUpdate(boolean hasUpdate) {
        getInstance().putBoolean("playlist_song_has_update", hasUpdate);
    }

    public boolean isPlaylistSongHasUpdate() {
        return getInstance().getBoolean("playlist_song_has_update");
    }

    public void setPlaylistUserFlag(String playlist, String userId) {
        getInstance().putBoolean("which_" + playlist + "_" + userId, true);
    }

    public boolean isAudioIdentifyShortcutShow() {
        return getBoolean("is_audio_identify_shortcut_show", true);
    }

    public void setAudioIdentifyShortcutShow(boolean isShow) {
        putBoolean("is_audio_identify_shortcut_show", isShow);
    }

    /** False until the identify screen has been entered once. */
    public boolean hasEnteredAudioIdentify() {
        return getBoolean("has_entered_audio_identify", false);
    }

    public void setEnteredAudioIdentify(boolean entered) {
        putBoolean("has_entered_audio_identify", entered);
    }

    /** False until the identify screen has found the main app installed. */
    public boolean hasCheckedMainAppInstalled() {
        return getBoolean("has_checked_main_app_installed", false);
    }

    public void setCheckedMainAppInstalled(boolean checked) {
        putBoolean("has_checked_main_app_installed", checked);
    }

    /** The identify screen's last chosen mode (0 song, 1 humming). */
    public void setAudioIdentifyMode(int mode) {
        putInt("audio_identify_mode", mode);
    }

    /** True until the first identification has finished. */
    public boolean isFirstIdentifyFinish() {
        return getBoolean("is_first_identify_finish", true);
    }

    public void setFirstIdentifyFinish(boolean first) {
        putBoolean("is_first_identify_finish", first);
    }

    public boolean shouldShowOneKeyVolumeDialog() {
        return getBoolean("should_show_one_key_volume_dialog", true);
    }

    public boolean isRingToneUser() {
        return getBoolean("is_ring_tone_user", false);
    }

    public void setCurrentLocalAudioSize(int size) {
        putInt("current_localaudio_size", size);
    }

    public void setLastMusicHunterSelected(int selected) {
        putInt("last_music_hunter_selected", selected);
    }

    public int getLastMusicHunterSelected() {
        return getInt("last_music_hunter_selected", 0);
    }

    public void setShiquAppFirstStartBi(boolean sent) {
        putBoolean("shiqu_app_first_start_bi", sent);
    }

    public boolean isShiquAppFirstStartBi() {
        return getBoolean("shiqu_app_first_start_bi", false);
    }

    public void setKugouInstalledBi(boolean sent) {
        putBoolean("kugou_installed_bi", sent);
    }

    public boolean isKugouInstalledBi() {
        return getBoolean("kugou_installed_bi", false);
    }
}
