/*
 * Draws a button as an outline: a transparent rounded rectangle with 3dp corners and a 1dp stroke
 * in the skin's COMMON_WIDGET color. The button is dimmed while it is pressed, selected or
 * focused. Each constructor builds the background once the superclass is set up, and updateSkin
 * rebuilds it so a new skin color takes effect. Dimming runs on its own through
 * drawableStateChanged and never touches the background.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

public class SkinButtonStrokeView extends Button implements SkinWidget {
    public SkinButtonStrokeView(Context context) {
        super(context);
        applyStrokeBackground();
    }

    public SkinButtonStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStrokeBackground();
    }

    public SkinButtonStrokeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStrokeBackground();
    }

    /**
     * Alpha is 0.3 if any of the three states holds and 1.0 otherwise, so text and stroke dim
     * together.
     */
    private void updateAlpha() {
        setAlpha((isPressed() || isSelected() || isFocused()) ? 0.3f : 1.0f);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    /**
     * Builds a new drawable on every call, so the stroke color is read from SkinManager again each
     * time. Although the variable is named pressed, it is the background for every state.
     */
    private void applyStrokeBackground() {
        int corner = AppInfoUtils.dpToPx(getContext(), 3.0f);
        int pressedColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(corner);
        pressed.setColor(getResources().getColor(AppResources.ColorIds.transparent));
        pressed.setStroke(AppInfoUtils.dpToPx(getContext(), 1.0f), pressedColor);
        setBackgroundDrawable(pressed);
    }

    @Override
    public void updateSkin() {
        applyStrokeBackground();
    }

}
