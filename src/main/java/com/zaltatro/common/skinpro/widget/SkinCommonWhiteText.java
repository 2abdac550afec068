/*
 * Colors a text view's text and background from the skin. Text uses a settable color type,
 * PRIMARY_TEXT by default. When pressing is allowed, an active view (pressed, selected or focused)
 * gets opaque white text on a COMMON_WIDGET background, and an idle view gets a transparent
 * background. updateColor does all of this and runs on every drawable state change, on
 * setNormalColor and on updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.effect.ColorUtils;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonWhiteText extends TextView implements SkinWidget {

    private boolean canPress;
    private SkinColorType normalColorType = SkinColorType.PRIMARY_TEXT;

    public SkinCommonWhiteText(Context context) {
        this(context, null);
    }

    public SkinCommonWhiteText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCommonWhiteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With null attrs, as from the one-argument constructor, the default applies, so canPress
        // starts true.
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.SkinCommonWhiteText);
        canPress = attributes.getBoolean(AppResources.Styleable.SkinCommonWhiteText_is_can_press, true);
        attributes.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColor();
    }

    public void setNormalColor(SkinColorType normalColor) {
        normalColorType = normalColor;
        updateColor();
    }

    /**
     * Does not recolor the view; the new value shows at the next state change or updateSkin.
     */
    public void setIsCanPress(boolean isCanPress) {
        canPress = isCanPress;
    }

    private void updateColor() {
        int normalColor = SkinManager.getInstance().getColor(normalColorType);

        if (canPress) {
            setTextColor((isPressed() || isSelected() || isFocused()) ? 0xffffffff : normalColor);
            int pessedBackground = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            if ((isPressed() || isSelected() || isFocused())) {
                // Only non-deep skins pass the color through ColorUtils.withAlpha with 0.8f; deep
                // skins use it unchanged.
                if (!SkinSettings.isDeepSkin()) {
                    pessedBackground = ColorUtils.withAlpha(pessedBackground, 0.8f);
                }
            } else {
                pessedBackground = 0x00000000;
            }
            setBackgroundColor(pessedBackground);
        } else {
            setTextColor(normalColor);
            setBackgroundColor(0);
        }
    }

    @Override
    public void updateSkin() {
        updateColor();
    }

}
