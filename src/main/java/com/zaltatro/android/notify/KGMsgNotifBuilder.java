/*
 * Notification builder that sets mIdOfNotify to 1000 in onInit and attaches a MsgEntity to the
 * content intent whenever the user data is one.
 */
package com.zaltatro.android.notify;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.notify.BaseNotificationBuilder;

public class KGMsgNotifBuilder extends BaseNotificationBuilder{
    public static final String INTENT_MSG_ENTITY = "intent_msg_entity";
    public KGMsgNotifBuilder(Context context) {
        super(context);
    }

    private void setIcon() {
    }

    @Override
    public void onInit() {
        super.onInit();
        setIcon();
        // This is assigned after super.onInit, so it replaces any value the base set there.
        mIdOfNotify = 1000;
    }

    @Override
    public Intent onGenerateContentIntent(Intent in, int customViewId, String customViewContext, Object userData) {
        // Any other kind of user data leaves the intent unchanged.
        if (userData instanceof MsgEntity) {
            MsgEntity me = (MsgEntity) userData;
            in.putExtra(INTENT_MSG_ENTITY, me);
        }
        return in;
    }

    @Override
    public Notification build() {
        return super.build();
    }

    @Override
    public int getContentPedingRequstCode() {
        // The current time cast to int keeps only its low 32 bits, so successive calls usually
        // differ and the code can be negative.
        return (int)System.currentTimeMillis();
    }
}
