/*
 * Gives a SkinBasicTransBtn a solid rounded background: 4dp corners filled with the skin's
 * COMMON_WIDGET color. The background is built after the superclass constructor and rebuilt on
 * updateSkin, which replaces the parent's skin hook without calling it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

public class SkinCornerImageButton extends SkinBasicTransBtn implements SkinWidget {
    public SkinCornerImageButton(Context context) {
        super(context);
        applyCornerBackground();
    }

    public SkinCornerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCornerBackground();
    }

    public SkinCornerImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCornerBackground();
    }

    /**
     * Builds a new drawable on each call, so the fill color is read from SkinManager again. dpToPx
     * returns an int, so the radius is a whole number of pixels.
     */
    private void applyCornerBackground() {
        int corner = AppInfoUtils.dpToPx(getContext(), 4.0f);
        int pressedColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(corner);
        pressed.setColor(pressedColor);
        setBackgroundDrawable(pressed);
    }

    @Override
    public void updateSkin() {
        applyCornerBackground();
    }
}
