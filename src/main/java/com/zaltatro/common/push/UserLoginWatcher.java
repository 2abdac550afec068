/*
 * Watches login state and forwards the current user id to PushManager.onUserChanged. register
 * hooks two sources: local broadcasts for logout, failed auto-login and login success, and a
 * GlobalVariableManager change listener. unregister removes both. Repeated notifications with the
 * same id have no effect, because onUserChanged acts only when the id changes.
 */
package com.zaltatro.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.DebugLog;

public class UserLoginWatcher {

    /**
     * The global-change path reads the id from the stored account entity, while broadcasts use
     * UserSettings.getCurrentUserId; both end in onUserChanged.
     */
    private GlobalVariableManager.ChangeListener loginListener = new GlobalVariableManager.ChangeListener() {
        @Override
        public void onChanged() {
            UserToken tk = UserSettings.getUserAccountEntity();
            int kugouId = tk.userId;
            String token = tk.token;

            PushManager.getInstance().onUserChanged(kugouId);
        }
    };

    private Context context;
    private UserStateReceiver userStateReceiver;

    public UserLoginWatcher(Context context) {
        this.context = context;
    }

    public void register() {
        userStateReceiver = new UserStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_logout");
        //自动登录失败
        intentFilter.addAction("com.zaltatro.android.auto_login_faild");
        //登录成功
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerLocalReceiver(userStateReceiver, intentFilter);

        GlobalVariableManager.getInstance().addListener(loginListener);
    }

    /**
     * The receiver is removed only when present, so calling this before register, or twice, skips
     * that step.
     */
    public void unregister() {
        if (userStateReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(userStateReceiver);
            userStateReceiver = null;
        }
        GlobalVariableManager.getInstance().removeListener(loginListener);
    }

    /**
     * Static, so it holds no reference to the watcher; every action in the filter is handled the
     * same way.
     */
    static class UserStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logDebug("MessagePush", "receive broadcast: " + intent.getAction());
            int kugouId = UserSettings.getCurrentUserId();
            PushManager.getInstance().onUserChanged(kugouId);
        }
    }
}
