package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGTransImageButton;

/**
 * The button of a list row that opens and closes the row's menu.
 */
public class BtnToggleMenu extends KGTransImageButton {

    public BtnToggleMenu(Context context) {
        super(context);
    }

    public BtnToggleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtnToggleMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
