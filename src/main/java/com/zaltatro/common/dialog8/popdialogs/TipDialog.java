package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

import com.zaltatro.common.dialog8.PopDialog;

/**
 * A tip with one button: the button mode chooses which one (0 negative, 1 positive) and
 * setButtonText labels both, so the visible one shows the text.
 */
public class TipDialog extends PopDialog {

    public TipDialog(Context context) {
        super(context);
        setButtonMode(0);
    }

    public void setMessageRes(int resId) {
        setMessage(getContext().getText(resId));
    }

    public void setButtonText(CharSequence text) {
        setNegativeText(text);
        setPositiveText(text);
    }

    public void setButtonTextRes(int resId) {
        setButtonText(getContext().getText(resId));
    }
}
