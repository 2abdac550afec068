/*
 * Keeps per-slot traffic status values in the global variable store, sums them into a total kept
 * in slot 61 and in SettingPrefs, and broadcasts that total. updateTrafficStatus writes one slot,
 * then computeTotalTraffic recomputes the sum and broadcastUserStatus sends it. getUserStatus
 * reads the total back, falling back to SettingPrefs when the global value is unset.
 */
package com.zaltatro.common.msgcenter.sync;

import android.content.Intent;

import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;

/**
 * 通知用户状态及流量状态变化
 */
public class UserStatusNotifier {
    public static final String TAG = UserStatusNotifier.class.getSimpleName();
    public static int STATUS_NONE = 0;
    public static int STATUS_MAX = 7;
    public static int STATUS_DEFAULT = STATUS_NONE;
    public static int STATUS_MIDDLE = 5;
    public static int STATUS_LOW = 2;
    public static int STATUS_IDLE = STATUS_NONE;


    /**
     * Receivers read the value from the int extra "status".
     */
    public static void broadcastUserStatus(int status) {
        DebugLog.logDebug(TAG, "notifyUserStatusChanged");
        Intent intent = new Intent("com.zaltatro.android.action.user_status_changed");
        intent.putExtra("status", status);
        BroadcastHelper.sendBroadcast2(intent);
    }

    // 计算总的终端状态，并保存到全局变量和设置中
    public static int computeTotalTraffic() {
        int totalTraffic;
        // Adds slots 51 through 59, each 0 when unset; for example, slot 54 at 2 and slot 55 at 5
        // with the rest unset give 7.
        totalTraffic = GlobalVariableManager.getInstance().getInt(51, 0)
                + GlobalVariableManager.getInstance().getInt(52, 0)
                + GlobalVariableManager.getInstance().getInt(53, 0)
                + GlobalVariableManager.getInstance().getInt(54, 0)
                + GlobalVariableManager.getInstance().getInt(55, 0)
                + GlobalVariableManager.getInstance().getInt(56, 0)
                + GlobalVariableManager.getInstance().getInt(57, 0)
                + GlobalVariableManager.getInstance().getInt(58, 0)
                + GlobalVariableManager.getInstance().getInt(59, 0);

        // Writes the total to both stores so that getUserStatus can fall back to SettingPrefs when
        // slot 61 is unset.
        GlobalVariableManager.getInstance().setInt(61, totalTraffic);
        SettingPrefs.getInstance().setUserStatus(totalTraffic);

        return totalTraffic;
    }

    /**
     * 通知流量状态改变
     * 
     * @param type
     *            流量类型(cmm,ctm,unc)
     * @param status
     *            流量状态
     */
    public static void updateTrafficStatus(String type, int status) {
        DebugLog.logDebug(TAG, "notifyUserTrafficChanged");
        boolean isChanged = false;
        // Nothing is stored or broadcast unless global boolean 60 is true; "cmm" and unknown types
        // change nothing.
        if (GlobalVariableManager.getInstance().getBoolean(60, false)) {
            if ("cmm".equals(type)) {
                // cmm 不处理
            } else if ("ctm".equals(type)) {
                // 中国电信
                if (GlobalVariableManager.getInstance().getInt(55, 0) != status) {
                    isChanged = true;
                    DebugLog.logDebug(TAG, "notifyUserTrafficChanged CTM changed---->");
                    GlobalVariableManager.getInstance().setInt(55, status);
                }
            } else if ("unc".equals(type)) {
                // 中国联通
                if (GlobalVariableManager.getInstance().getInt(54, 0) != status) {
                    isChanged = true;
                    DebugLog.logDebug(TAG, "notifyUserTrafficChanged UNC changed---->");
                    GlobalVariableManager.getInstance().setInt(54, status);
                }
            }

            // Recomputes the total from all slots, not only the changed one, and broadcasts the
            // result.
            if (isChanged) {
                broadcastUserStatus(computeTotalTraffic());
            }
        }

    }

    public static int getUserStatus() {
        // -1 marks slot 61 as unset; any negative value falls back to the persisted setting.
        int status = GlobalVariableManager.getInstance().getInt(61, -1);
        // 如果全局中没有，到SettingPrefs去取
        if (status < 0) {
            status = SettingPrefs.getInstance().getUserStatus();
        }
        return status;
    }

}
