/*
 * Relays broadcasts that carry the skin-changed action to SkinEngine.notifySkinChanged on the
 * engine passed in at construction. SkinEngine.init creates and registers it, and any other action
 * is ignored.
 */
package com.zaltatro.common.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards skin change broadcasts to the {@link SkinEngine}.
 */
public class SkinChangedReceiver extends BroadcastReceiver {

    /**
     * Constructor.
     * @param engine
     */
    public SkinChangedReceiver(SkinEngine engine) {
        this.engine = engine;
    }

    private SkinEngine engine;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("action.com.kugou.android.skin.changed".equals(action)){
            engine.notifySkinChanged();
        }
    }

}
