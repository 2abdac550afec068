/*
 * Colors a button from the skin's SECONDARY_TEXT color: the background is filtered with it and the
 * text uses it, switching to opaque white while pressed, selected or focused. updateColors caches
 * the color and filter. applyColors reapplies them at construction, on each drawable state change
 * and on updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonPressBtn extends Button implements SkinWidget {

    private ColorFilter colorFilter;
    private int textColor;

    public SkinCommonPressBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColors();
        applyColors();
    }

    private void updateColors() {
        textColor = SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        colorFilter = SkinManager.getInstance().getColorFilter(textColor);
    }

    private void applyColors() {
        // Needs a background to be set, since getBackground's result is used without a null check.
        // The background filter stays the same in every state.
        getBackground().setColorFilter(colorFilter);
        setTextColor((isPressed() || isSelected() || isFocused()) ? 0xffffffff : textColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColors();
    }

    @Override
    public void updateSkin() {
        updateColors();
        applyColors();
    }

}
