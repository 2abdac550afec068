package com.zaltatro.android.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.shiqu.R;

/**
 * Base of the app's plain dialogs, in the app's dialog theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.Kugou_Theme_Dialog);
    }
}
