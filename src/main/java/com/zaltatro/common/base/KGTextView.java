package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's plain TextView, the base its own TextView widgets extend.
 */
public class KGTextView extends TextView {

    public KGTextView(Context context) {
        super(context);
    }

    public KGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
