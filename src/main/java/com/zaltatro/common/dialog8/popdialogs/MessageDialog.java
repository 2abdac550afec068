package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.PopDialogListener;

/**
 * A message whose choices are option rows, one per setButtonText call (positions 0, 1, ... in
 * call order), with a close button below. The listener gets onOptionClick for a row,
 * onNegativeClick for the close button and onDismiss whenever the dialog goes away.
 */
public class MessageDialog extends PopDialog {

    private PopDialogListener listener;

    public MessageDialog(Context context) {
        super(context);
        setButtonMode(0);
    }

    /**
     * Adds a choice row with this text.
     */
    public void setButtonText(CharSequence text) {
        addOption(text);
    }

    /**
     * 0 puts the message at the start of its line, any other value centres it.
     */
    public void setMessageGravity(int gravity) {
        View body = getBodyView();
        if (body instanceof TextView) {
            ((TextView) body).setGravity(gravity == 0 ? Gravity.START : Gravity.CENTER);
        }
    }

    @Override
    public void setListener(PopDialogListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
