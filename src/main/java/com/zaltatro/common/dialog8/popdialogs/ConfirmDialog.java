package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.PopDialogListener;

/**
 * A question with a cancel (negative) and a confirm (positive) button.
 */
public class ConfirmDialog extends PopDialog {

    public ConfirmDialog(Context context) {
        super(context);
        setButtonMode(2);
    }

    public void setOnDialogClickListener(PopDialogListener listener) {
        setListener(listener);
    }
}
