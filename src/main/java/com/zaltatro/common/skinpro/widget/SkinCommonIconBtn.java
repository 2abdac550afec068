/*
 * Tints an image button with the skin's COMMON_WIDGET color. No tint is set at construction. The
 * button is only colored when updateSkin runs, which reads the current color, builds a filter
 * through SkinManager and applies it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonIconBtn extends ImageButton implements SkinWidget {

    /**
     * Holds the last filter built; each updateSkin replaces it.
     */
    private ColorFilter colorFilter;

    public SkinCommonIconBtn(Context context) {
        super(context);
    }

    public SkinCommonIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonIconBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateColorFilter() {
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        colorFilter = SkinManager.getInstance().getColorFilter(normalColor);
    }

    @Override
    public void updateSkin() {
        updateColorFilter();
        setColorFilter(colorFilter);
    }

}
