/*
 * Only the two XML-inflation constructors are passed through to the platform Switch. No
 * constructor takes just a Context.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
