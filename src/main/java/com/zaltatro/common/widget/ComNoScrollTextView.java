/*
 * scrollTo ignores its arguments, so calls to it leave the scroll offset unchanged. So do calls to
 * scrollBy, which View routes through scrollTo.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGTextView;

/**
 * A text view whose content never scrolls inside it.
 */
public class ComNoScrollTextView extends KGTextView {

    public ComNoScrollTextView(Context context) {
        super(context);
    }

    public ComNoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
    }
}
