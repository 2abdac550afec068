/*
 * Provides static accessors over the key-value store returned by
 * GlobalVariableManager.getInstance(), addressed by integer keys, plus pass-throughs to
 * UserSettings. Counters are kept as read-increment-write sequences on the store. VIP permission
 * strings are saved in one batch, and each getter falls back to a VipLimitDefaults value when the
 * stored string is null or empty. The class also holds process-wide in-memory state: exit flags
 * and two selection lists of positions and ids. The persisted flag under key 10069 decides which
 * of the two lists counts as the current selection.
 */
package com.zaltatro.android.app.process;

import android.text.format.DateUtils;

import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.useraccount.permission.fetch.VipPermissionFetcher.PermissionInfo;
import com.zaltatro.framework.useraccount.vipconfig.VipLimitDefaults;

import java.util.ArrayList;
import java.util.Collections;

public class EnvManager {

    /**
     * Static fields, so this and the Weixin flag live only in process memory; they are never
     * written to the store. This one starts false.
     */
    private static boolean mIsExit = false;
    private static boolean mIsExitFromWeixin;

    //songmenu select
    private static ArrayList<Long> mSelectedIds = new ArrayList(0);
    /**
     * Filled by the addToSelectedList overloads but not kept index-aligned with mSelectedIds: the
     * array overload may add positions without ids, and removal works by value on each list
     * separately.
     */
    private static ArrayList<Integer> mSelectedPositions = new ArrayList(0);
    /**
     * Zero-length array used only as a monitor; the add, remove and clear methods and
     * getSelectedPositions synchronize on it.
     */
    private static byte[] mLock = new byte[0];
    public static boolean isSelectedAllUntempSong = false;


    public static boolean isAutoScanLocalMusic() {
        // The logged first-start value does not affect the result; it appears only in the log
        // line.
        DebugLog.logInfo("555","isFirstStart :"+GeneralSetting.getInstance().isFirstStart()+" / "+UserSettings.isCover());
        // True if key 10072 holds true or UserSettings reports cover; an absent key reads as
        // false.
        return GlobalVariableManager.getInstance().getBoolean(10072, false) || UserSettings.isCover();
    }

    public static boolean isSendLyricAvatarStatis() {
        // Each of the three statistics checks ORs its own stored flag with
        // AppInfoUtils.isStatisticsForced(), so a forced setting turns all of them on whatever the
        // stored flags are.
        return GlobalVariableManager.getInstance().getBoolean(10040, false) || AppInfoUtils.isStatisticsForced();
    }

    public static boolean isOnline() {
        return UserSettings.isServiceOnline();
    }

    public static boolean isPlaySendStatis() {
        return GlobalVariableManager.getInstance().getBoolean(10037, false) || AppInfoUtils.isStatisticsForced();
    }

    public static boolean isCacheSendStatis() {
        return GlobalVariableManager.getInstance().getBoolean(10038, false) || AppInfoUtils.isStatisticsForced();
    }

    public static int getLyrDownTotalNum() {
        return GlobalVariableManager.getInstance().getInt(10028, 0);
    }

    //清除对应统计数据
    public static void clearLyrDownTotalNum() {
        // Clearing writes 0, the same value the getters return for an absent key, so a cleared
        // counter and one never set read alike.
        GlobalVariableManager.getInstance().setInt(10028, 0);
    }

    //清除对应统计数据
    public static void clearLyrDownNetErrorNum() {
        // Key 10030 is only reset here; no getter or increment for it appears in this class.
        GlobalVariableManager.getInstance().setInt(10030, 0);
    }

    public static int getLyrDownFaileNum() {
        return GlobalVariableManager.getInstance().getInt(10029, 0);
    }

    //清除对应统计数据
    public static void clearLyrDownFaileNum() {
        GlobalVariableManager.getInstance().setInt(10029, 0);
    }

    public static int getSongDownTotalNum() {
        return GlobalVariableManager.getInstance().getInt(10031, 0);
    }


    //清除对应统计数据
    public static void clearSongDownTotalNum() {
        GlobalVariableManager.getInstance().setInt(10031, 0);
    }

    public static int getSongDownFaileNum() {
        return GlobalVariableManager.getInstance().getInt(10032, 0);
    }

    //清除对应统计数据
    public static void clearSongDownFaileNum() {
        GlobalVariableManager.getInstance().setInt(10032, 0);
    }

    public static int getNetSongPauseTotalNum() {
        return GlobalVariableManager.getInstance().getInt(10033, 0);
    }

    public static void addNetSongPauseTotalNum() {
        // The read and the write are two separate store calls with no lock between them. Example:
        // stored 4 is read, becomes 5, and 5 is written back. An int at Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        int num = GlobalVariableManager.getInstance().getInt(10033, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10033, num);
    }

    //清除对应统计数据
    public static void clearNetSongPauseTotalNum() {
        GlobalVariableManager.getInstance().setInt(10033, 0);
    }

    public static int getNetSongPauseCacheNum() {
        return GlobalVariableManager.getInstance().getInt(10034, 0);
    }

    public static void addNetSongPauseCacheNum() {
        int num = GlobalVariableManager.getInstance().getInt(10034, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10034, num);
    }

    //清除对应统计数据
    public static void clearNetSongPauseCacheNum() {
        GlobalVariableManager.getInstance().setInt(10034, 0);
    }

    public static void addBehaviorAddToFavCount() {
        // Keys 10025, 10026 and 10027 are only incremented in this class; nothing here reads or
        // clears them.
        int num = GlobalVariableManager.getInstance().getInt(10026, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10026, num);
    }

    public static void addLyrDownTotalNum() {
        int num = GlobalVariableManager.getInstance().getInt(10028, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10028, num);
    }

    public static void addLyrDownFaileNum() {
        int num = GlobalVariableManager.getInstance().getInt(10029, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10029, num);
    }

    public static void addSongDownTotalNum() {
        int num = GlobalVariableManager.getInstance().getInt(10031, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10031, num);
    }

    public static void addBehaviorPlayCount() {
        int num = GlobalVariableManager.getInstance().getInt(10027, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10027, num);
    }

    public static void addBehaviorRadioPlayCount() {
        int num = GlobalVariableManager.getInstance().getInt(10025, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10025, num);
    }

    public static void addSongDownFaileNum() {
        int num = GlobalVariableManager.getInstance().getInt(10032, 0);
        num += 1;
        GlobalVariableManager.getInstance().setInt(10032, num);
    }

    public static void setExit(boolean isExit) {
        mIsExit = isExit;
    }

    public static boolean isExit() {
        return mIsExit;
    }

    public static void setExitFromWeixin(boolean exitFromWeixin) {
        mIsExitFromWeixin = exitFromWeixin;
    }

    public static boolean isExitFromWeixin() {
        return mIsExitFromWeixin;
    }

    public static void saveVIPPermissions(PermissionInfo permission) {
        // A null permission writes nothing and leaves the notified flag untouched. Otherwise
        // eleven fields are stored as strings, skipping keys 10007 and 10008, which hold the
        // receive-VIP state, and then the notified flag that getPermissionsStatus reports is set.
        if (permission != null) {
            GlobalVariableManager.getInstance().setString(10001, permission.maxListenQuality);
            GlobalVariableManager.getInstance().setString(10002, permission.canListenSq);
            GlobalVariableManager.getInstance().setString(10003, permission.maxDownloadQuality);
            GlobalVariableManager.getInstance().setString(10004, permission.canDownloadSq);
            GlobalVariableManager.getInstance().setString(10005, permission.needAskForListen);
            GlobalVariableManager.getInstance().setString(10006, permission.needAskForDown);
            GlobalVariableManager.getInstance().setString(10009, permission.restDownloadCount);
            GlobalVariableManager.getInstance().setString(10010, permission.totalDownloadCount);
            GlobalVariableManager.getInstance().setString(10011, permission.canOfflinePlay);
            GlobalVariableManager.getInstance().setString(10012, permission.canPlayAndSave);
            GlobalVariableManager.getInstance().setString(10013, permission.totalCacheCount);
            UserSettings.setNotifiedFlag(true);
        }
    }

    public static String getMaxListenQuality() {
        // The getString default covers an absent key; the explicit check also covers a stored null
        // or empty string, for example a null field written by saveVIPPermissions.
        String str = GlobalVariableManager.getInstance().getString(10001,
                VipLimitDefaults.getBaseLimitValue());
        if (str == null || "".equals(str)) {
            str = VipLimitDefaults.getBaseLimitValue();
        }
        return str;
    }

    public static String getMaxDownloadQuality() {
        String str = GlobalVariableManager.getInstance().getString(10003,
                VipLimitDefaults.getExtendedLimitValue());
        if (str == null || "".equals(str)) {
            str = VipLimitDefaults.getExtendedLimitValue();
        }
        return str;
    }

    public static boolean getNeedAskToServerForDown() {
        String str = GlobalVariableManager.getInstance().getString(10006,
                VipLimitDefaults.getNoLimitValue());
        if (str == null || "".equals(str)) {
            str = VipLimitDefaults.getNoLimitValue();
        }
        // Only the exact string "1" yields true; "0", "true" or " 1" all yield false.
        return "1".equals(str);
    }

    public static void setRestDownloadCount(String restDownloadCount) {
        // Overwrites the same key that saveVIPPermissions fills from restDownloadCount, so the
        // later of the two calls wins.
        GlobalVariableManager.getInstance().setString(10009, restDownloadCount);
    }

    public static boolean getCanPlayAndSave() {
        String str =
                GlobalVariableManager.getInstance().getString(10012, VipLimitDefaults
                        .getSecondaryLimitValue());
        if (str == null || "".equals(str)) {
            str = VipLimitDefaults.getSecondaryLimitValue();
        }
        return "1".equals(str);
    }

    public static String getTotalCacheCount() {
        // The fallback here comes from VipLimitDefaults.getTrialDaysValue(), used both as the
        // getString default and as the replacement for a null or empty value.
        String str =
                GlobalVariableManager.getInstance().getString(10013, VipLimitDefaults.getTrialDaysValue());
        if (str == null || "".equals(str)) {
            str = VipLimitDefaults.getTrialDaysValue();
        }
        return str;
    }

    public static boolean getPermissionsStatus() {
        // saveVIPPermissions sets this flag to true whenever it gets a non-null permission.
        return UserSettings.isNotifiedFlagSet();
    }

    public static boolean getIsReceiveVIP() {
        return GlobalVariableManager.getInstance().getBoolean(10007, false);
    }

    public static void setIsReceiveVIP(boolean isReceiveVIP) {
        GlobalVariableManager.getInstance().setBoolean(10007, isReceiveVIP);
    }

    public static String getReceiveVIPMsg() {
        return GlobalVariableManager.getInstance().getString(10008, "");
    }

    public static void setReceiveVIPMsg(String isReceiveVIP) {
        GlobalVariableManager.getInstance().setString(10008, isReceiveVIP);
    }

    public static void setDownloadDialogStatus(int status) {
        if (DebugLog.isDebugEnabled()) {
            // Status must be 1 or 2, but the assertion and log run only when debug logging is
            // enabled; in other builds any int is stored. An unset key reads back as 2.
            Assertions.assertTrue(status == 1 ||
                    status == 2);
            DebugLog.logDebug("zlx_cd_ad", "setDownloadDialogStatus: " + status);
        }
        GlobalVariableManager.getInstance().setInt(10077, status);
    }

    public static int getDownloadDialogStatus() {
        return GlobalVariableManager.getInstance().getInt(10077,
                2);
    }

    public static void setShareDialogStatus(int status) {
        if (DebugLog.isDebugEnabled()) {
            Assertions.assertTrue(status == 1 ||
                    status == 2);
            DebugLog.logDebug("zlx_cd_ad", "setShareDialogStatus: " + status);
        }
        GlobalVariableManager.getInstance().setInt(10078, status);
    }

    public static int getShareDialogStatus() {
        return GlobalVariableManager.getInstance().getInt(10078,
                2);
    }

    public static void setSplashUpdateSuccess(boolean success) {
        //记录“更新配置”次数
        int times = GlobalVariableManager.getInstance().getInt(10020, 0);
        times += 1;
        GlobalVariableManager.getInstance().setInt(10020, times);
        GlobalVariableManager.getInstance().setBoolean(10019, success);
    }

    public static boolean isSplashUpdateSuccess() {
        //“更新配置”次数达到2次时直接视为成功
        int times = GlobalVariableManager.getInstance().getInt(10020, 0);
        // Example: two calls with false leave times at 2, so this returns true although key 10019
        // holds false. After one failed call, times is 1 and the stored false is returned.
        if (times >= 2) {
            return true;
        }
        return GlobalVariableManager.getInstance().getBoolean(10019, false);
    }

    //音乐闹钟
    public static int getMusicAlarmSelectedPosition() {
        // -1 is returned when no position has been stored.
        return GlobalVariableManager.getInstance().getInt(10017, -1);
    }

    public static void setMusicAlarmSelectedPosition(Integer number) {
        // The Integer is unboxed for setInt, so passing null throws NullPointerException.
        GlobalVariableManager.getInstance().setInt(10017, number);
    }

    public static void setMusicAlarmMinutes(int minutes) {
        GlobalVariableManager.getInstance().setInt(10018, minutes);
    }

    public static int getMusicAlarmMinutes() {
        return GlobalVariableManager.getInstance().getInt(10018, 0);
    }

    public static boolean getHasAppStartSent() {
        return GlobalVariableManager.getInstance().getBoolean(10014, true);
    }

    public static void setHasAppStartSent(boolean hasSent) {
        GlobalVariableManager.getInstance().setBoolean(10014, hasSent);
    }

    public static boolean isDayUseFailResend() {
        long today = GlobalVariableManager.getInstance().getLong(10015, 0);
        // The stored value is taken as seconds and multiplied by 1000 to give the milliseconds
        // DateUtils.isToday expects; setDayUseFailTime stores its argument unconverted, so callers
        // must pass seconds. An absent key reads as 0, the epoch start, which is not today, so the
        // result is false.
        return DateUtils.isToday(today * 1000L);
    }

    public static void setDayUseFailTime(long time) {
        GlobalVariableManager.getInstance().setLong(10015, time);
    }

    public static boolean isCover() {
        return UserSettings.isCover();
    }

    public static void setCover(boolean isCover) {
        UserSettings.setCover(isCover);
    }

    public static void setOldVersion(int oldVersion) {
        UserSettings.setOldVersion(oldVersion);
    }

    public static int getOldVersion() {
        return UserSettings.getSavedOldVersion();
    }

    public static void setActivityIndex(int index) {
        // The current index must be copied to the last index before it is overwritten; reversing
        // the two calls would make both equal. Example: with current 3, setActivityIndex(5) gives
        // last 3 and current 5. On the first call, last becomes -1.
        setLastActivityIndex(getCurrentActivityIndex());
        setCurrentActivityIndex(index);
    }

    public static int getCurrentActivityIndex() {
        return GlobalVariableManager.getInstance().getInt(10064, -1);
    }

    public static int getLastActivityIndex() {
        return GlobalVariableManager.getInstance().getInt(10065, -1);
    }

    private static void setCurrentActivityIndex(int index) {
        GlobalVariableManager.getInstance().setInt(10064, index);
    }

    private static void setLastActivityIndex(int index) {
        GlobalVariableManager.getInstance().setInt(10065, index);
    }

    public static void setLyricType(int index) {
        GlobalVariableManager.getInstance().setInt(10067, index);
    }

    public static int getLyricType() {
        // An unset key reads back as 2.
        return GlobalVariableManager.getInstance().getInt(10067, 2);
    }

    public static void setSafeMediaVolumeEnabled(boolean enabled) {
        GlobalVariableManager.getInstance().setBoolean(10068, enabled);
    }

    public static boolean isSafeMediaVolumeEnabled() {
        return GlobalVariableManager.getInstance().getBoolean(10068, false);
    }

    public static void setSeleteIsUseID(boolean useId) {
        GlobalVariableManager.getInstance().setBoolean(10069, useId);
    }

    //标记用id还是position作为对照物
    public static boolean isSeleteIsUseID() {
        return GlobalVariableManager.getInstance().getBoolean(10069, false);
    }

    public static boolean isSelectedEmpty() {
        // Only the list chosen by key 10069 is checked, so this can return true while the other
        // list still holds entries.
        if (isSeleteIsUseID()) {
            return mSelectedIds.size() > 0 ? false : true;
        } else {
            return mSelectedPositions.size() > 0 ? false : true;
        }
    }

    public static void addToSelectedList(Integer position, Long id) {
        synchronized (mLock) {
            // Both values are appended as given; ArrayList accepts null, so a null id or position
            // is stored too.
            mSelectedPositions.add(position);
            mSelectedIds.add(id);
        }
    }

    public static void clearSelectedList() {
        synchronized (mLock) {
            mSelectedPositions.clear();
            mSelectedIds.clear();
        }
    }

    public static void removeFromSelectedList(Integer position, Long id) {
        synchronized (mLock) {
            // With Integer and Long arguments, ArrayList.remove(Object) is chosen over
            // remove(int), so the first equal value is removed rather than the element at that
            // index. Example: positions [5, 2] with remove(2) become [5]. A value that is absent
            // leaves the list unchanged.
            mSelectedPositions.remove(position);
            mSelectedIds.remove(id);
        }
    }

    public static void addToSelectedList(int[] positions, long[] ids) {
        synchronized (mLock) {
            // Every position is autoboxed and appended; ids are appended only when the array is
            // non-null and non-empty, so after this call the two lists can differ in length.
            for (Integer position : positions) {
                mSelectedPositions.add(position);
            }
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    mSelectedIds.add(Long.valueOf(ids[i]));
                }
            }
        }
    }

    public static boolean isSelectedListContain(Long src) {
        // contains uses equals, so any Long with the same value matches, not only the same
        // instance.
        return mSelectedIds.contains(src);
    }

    public static boolean isEditItemSelected(Integer src) {
        return mSelectedPositions.contains(src);
    }

    public static long[] getSelectedIds() {
        // Copies the ids in their current order into a new array; later changes to the list are
        // not reflected in it. A null element throws NullPointerException on longValue().
        int length = mSelectedIds.size();
        long[] selectedIds = new long[length];
        for (int i = 0; i < length; i++) {
            selectedIds[i] = mSelectedIds.get(i).longValue();
        }
        return selectedIds;
    }

    public static ArrayList<Long> getSelectedIdsList() {
        // Returns the backing list itself, not a copy, so any change the caller makes alters the
        // shared selection directly; the same holds for getSelectedPositionsList.
        return mSelectedIds;
    }

    public static ArrayList<Integer> getSelectedPositionsList() {
        return mSelectedPositions;
    }

    // for position
    public static int[] getSelectedPositions() {
        synchronized (mLock) {
            // Sorts the shared list in place, so afterwards mSelectedPositions stays in ascending
            // order and no longer follows insertion order; its entries no longer line up by index
            // with mSelectedIds. Example: [7, 2, 5] becomes [2, 5, 7], and the array returned is
            // {2, 5, 7}.
            Collections.sort(mSelectedPositions);
            int length = mSelectedPositions.size();
            int[] selectedPositions = new int[length];
            for (int i = 0; i < length; i++) {
                selectedPositions[i] = mSelectedPositions.get(i).intValue();
            }
            return selectedPositions;
        }
    }

    public static boolean isContentSelectedPosition(int src) {
        // This sort also reorders the shared list in place; the scan that follows compares each
        // element in turn and stops at the first match, whatever the order.
        Collections.sort(mSelectedPositions);
        int length = mSelectedPositions.size();
        boolean findFlag = false;
        for (int i = 0; i < length; i++) {
            if (src == mSelectedPositions.get(i).intValue()) {
                findFlag = true;
                break;
            }
        }
        return findFlag;
    }

    public static int getSelectedSize() {
        // Counts the list chosen by key 10069. Example: with the flag false, positions [1, 4] and
        // no ids, the result is 2.
        return isSeleteIsUseID() ? mSelectedIds.size() : mSelectedPositions.size();
    }
}
