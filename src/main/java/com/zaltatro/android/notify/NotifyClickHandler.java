/*
 * Click callback for notifications whose onClick ignores every argument.
 */
package com.zaltatro.android.notify;

import android.content.Context;
import android.content.Intent;

public class NotifyClickHandler {
    public void onClick(Context context, String customViewContext, int customViewId, int type, Intent baseIntent) {
    }
}
