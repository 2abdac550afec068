/*
 * Static helpers around the forbidden state: one reads the stored service flag, one broadcasts the
 * show-forbidden-tips intent with only a type, and one posts a ForbiddenTipsEvent on the default
 * EventBus. The broadcast uses the same action and type extra as ChinaIpLocationChecker but
 * carries no request name. The posted event also has a null request name.
 */
package com.zaltatro.common.network.chinaip;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.environment.UserSettings;

import de.greenrobot.event.EventBus;

public class ForbiddenTipsHelper {

    /**
     * 判断网络服务是否可用
     */
    public static boolean isNetServiceAvailable() {
        return UserSettings.canUseNetService();
    }

    /**
     * 广播屏蔽提示
     *
     * @param type 屏蔽类型
     */
    public static void sendForbiddenTips(int type) {
        Intent forbiddenIntent = new Intent("com.zaltatro.android.show_forbidden_tips");
        forbiddenIntent.putExtra("forbidden_type", type);
        BroadcastHelper.sendBroadcast2(forbiddenIntent);
    }

    /**
     * post屏蔽事件
     *
     * @param activity 当前界面
     * @param type     屏蔽类型
     */
    public static void postForbiddenEvent(Activity activity, int type) {
        EventBus.getDefault().post(new ForbiddenTipsEvent(activity, type,null));
    }
}
