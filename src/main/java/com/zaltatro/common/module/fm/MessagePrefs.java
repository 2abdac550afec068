/*
 * Provides a single PrefsStore whose preference file name is the app package name followed by
 * "message".
 */
package com.zaltatro.common.module.fm;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

public class MessagePrefs extends PrefsStore {

    private volatile static MessagePrefs instance = null;
    
    private MessagePrefs(Context context, String prefName) {
        super(context, prefName);
    }
    
    public static MessagePrefs getPrefs() {
        // Double-checked locking on the volatile field creates the instance once even when several
        // threads make the first call together.
        if (instance == null) {
            synchronized (MessagePrefs.class) {
                if (instance == null) {
                    Context context = KGCommonApplication.getAppContext();
                    String preName = context.getPackageName()+"message";
                    instance = new MessagePrefs(context, preName);
                }
            }
        }
        return instance;
    }

}
