/*
 * Gives a linear layout a solid rounded background: 5dp corners filled with the skin's
 * COMMON_WIDGET color. The whole layout, children included, is dimmed while pressed, selected or
 * focused. Each constructor builds the background and updateSkin rebuilds it. Dimming is separate
 * and runs on each drawable state change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

public class SkinCornerLayout extends LinearLayout implements SkinWidget {
    public SkinCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCornerBackground();
    }

    public SkinCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCornerBackground();
    }

    /**
     * Alpha is 0.3 if any of the three states holds and 1.0 otherwise, and it applies to the
     * children too.
     */
    private void updateAlpha() {
        setAlpha((isPressed() || isSelected() || isFocused()) ? 0.3f : 1.0f);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void applyCornerBackground() {
        int corner = AppInfoUtils.dpToPx(getContext(), 5.0f);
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
