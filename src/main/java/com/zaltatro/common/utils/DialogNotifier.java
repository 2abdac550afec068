/*
 * Posts a DownloadHolderState event, carrying the dialog-showing flag, on the default EventBus for
 * the given dialog type. It posts only when both switches are on and Constants does not mark that
 * type as already notified. Type 5 counts as notified only when types 1 and 2 both are, and any
 * type matching none of the branches always posts.
 */
package com.zaltatro.common.utils;

import com.zaltatro.common.downloadstats.DownloadHolderState;

import de.greenrobot.event.EventBus;

public class DialogNotifier {
    public static boolean enabled = true;

    public static void postDialogTypeNotify(int type, boolean isShowing) {
        if (enabled && Constants.enabled) {
            boolean hadNotify = false;
            if (type == Constants.TYPE_1) {
                hadNotify = Constants.TYPE_1_NOTIFIED;
            } else if (type == Constants.TYPE_2) {
                hadNotify = Constants.TYPE_2_NOTIFIED;
            } else if (type == Constants.TYPE_3) {
                hadNotify = Constants.TYPE_3_NOTIFIED;
            } else if (type == Constants.TYPE_4) {
                hadNotify = Constants.TYPE_4_NOTIFIED;
            } else if (type == Constants.TYPE_5) {
                if (Constants.TYPE_1_NOTIFIED && Constants.TYPE_2_NOTIFIED) {
                    hadNotify = true;
                } else {
                    hadNotify = false;
                }
            } else if (type == Constants.TYPE_6) {
                hadNotify = Constants.TYPE_6_NOTIFIED;
            }
            if (!hadNotify) {
                DownloadHolderState dialogTypeNotifyEvent = new DownloadHolderState(type);
                dialogTypeNotifyEvent.setDialogShowing(isShowing);
                EventBus.getDefault().post(dialogTypeNotifyEvent);
            }
        }
    }
}
