/*
 * Broadcast receiver that forwards the skin-changed action to the SkinEngine given in its
 * constructor, calling its notifySkinChanged; every other action is ignored.
 */
package com.zaltatro.common.skinpro.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.skin.SkinEngine;

/**
 * 广播接收者
 */

public class SkinChangedReceiver extends BroadcastReceiver {

    private SkinEngine skinManager;

    public SkinChangedReceiver(SkinEngine skinManager) {
        this.skinManager = skinManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action.com.kugou.android.skin.changed".equals(action)) {
            skinManager.notifySkinChanged();
        }
    }
}
