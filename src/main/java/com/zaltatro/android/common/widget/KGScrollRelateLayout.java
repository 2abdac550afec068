package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout whose header (its first child) scrolls away with the list below it; it can
 * scroll up by at most the header's height.
 */
public class KGScrollRelateLayout extends LinearLayout {

    public KGScrollRelateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getLimmitHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }
}
