/*
 * Alpha is recomputed after the superclass handles each drawable-state change. Releasing, losing
 * focus or deselecting restores full opacity without any state-list drawable.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;

/**
 * An image view that turns translucent while pressed, focused or selected, like
 * KGTransImageButton.
 */
public class KGTransImageView extends KGImageView {

    public KGTransImageView(Context context) {
        super(context);
    }

    public KGTransImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Example: a press sets alpha to 0.3; the state change on release sets it back to 1.
        setAlpha(isPressed() || isFocused() || isSelected() ? 0.3F : 1F);
    }
}
