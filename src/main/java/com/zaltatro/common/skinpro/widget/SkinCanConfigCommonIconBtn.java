/*
 * Tints an image button with the skin's BASIC_WIDGET color and lets callers switch that tint off.
 * The canChange flag gates updateSkin: while it is false, skin updates are ignored and the filter
 * stays cleared. Setting it back to true reapplies the current skin at once.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCanConfigCommonIconBtn extends ImageButton implements SkinWidget {

    private ColorFilter colorFilter;
    /**
     * Starts true, so updateSkin tints the button until setCanChange(false) is called.
     */
    private boolean canChange = true;

    public SkinCanConfigCommonIconBtn(Context context) {
        super(context);
    }

    public SkinCanConfigCommonIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCanConfigCommonIconBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateColorFilter() {
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        colorFilter = SkinManager.getInstance().getColorFilter(normalColor);
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
        if (canChange) {
            updateSkin();
        } else {
            setColorFilter(null);
        }
    }

    @Override
    public void updateSkin() {
        if (canChange) {
            updateColorFilter();
            setColorFilter(colorFilter);
        }
    }

}
