package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.PopDialogListener;

/**
 * A message with option rows above the buttons; the listener's onOptionClick gets the row.
 */
public class OptionPopDialog extends PopDialog {

    public OptionPopDialog(Context context) {
        super(context);
        setButtonMode(2);
    }

    public void setNegativeHint(CharSequence text) {
        setNegativeText(text);
    }

    public void setPositiveHint(CharSequence text) {
        setPositiveText(text);
    }

    public void setOnDialogClickListener(PopDialogListener listener) {
        setListener(listener);
    }
}
