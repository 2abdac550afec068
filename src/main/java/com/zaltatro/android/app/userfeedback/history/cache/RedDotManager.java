/*
 * Keeps one instance holding the "feedback_red_dot" preferences, keyed by feedback id; here the
 * only operation is clearing a count.
 */
package com.zaltatro.android.app.userfeedback.history.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unread reply counts per feedback id, shown as red dots.
 */
public class RedDotManager {
    private static RedDotManager instance;
    private final SharedPreferences prefs;

    private RedDotManager(Context context) {
        prefs = context.getSharedPreferences("feedback_red_dot", Context.MODE_PRIVATE);
    }

    public static synchronized RedDotManager getInstance(Context context) {
        if (instance == null) {
            instance = new RedDotManager(context.getApplicationContext());
        }
        return instance;
    }

    public void clearCount(String fid) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().remove(fid).apply();
    }
}
