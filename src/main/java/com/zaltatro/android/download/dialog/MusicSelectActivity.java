/*
 * Dialog activity that keeps a selection index and exposes its class name as a constant.
 */
package com.zaltatro.android.download.dialog;

import com.zaltatro.android.common.dialog.BaseDialogActivity;

public class MusicSelectActivity extends BaseDialogActivity {
    private int selectedIndex = 0;
    public static final String className = MusicSelectActivity.class.getName();
}
