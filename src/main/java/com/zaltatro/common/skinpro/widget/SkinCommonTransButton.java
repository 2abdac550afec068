/*
 * Tints a button's background with the skin's COMMON_WIDGET color. updateSkin reads the current
 * background and color, then mutates and filters that background. Nothing is applied at
 * construction, and a background set later stays untinted until updateSkin runs again.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.widget.KGTransButton;

public class SkinCommonTransButton extends KGTransButton implements SkinWidget {

    private ColorFilter colorFilter;
    private Drawable background;

    public SkinCommonTransButton(Context context) {
        super(context);
    }

    public SkinCommonTransButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonTransButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateBackground() {
        background = getBackground();
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        colorFilter = SkinManager.getInstance().getColorFilter(normalColor);
    }

    private void applyColorFilter() {
        if (background != null) {
            // mutate keeps the filter off other drawables loaded from the same resource, and the
            // returned instance is stored for the next call. A null background is skipped.
            background = background.mutate();
            background.setColorFilter(colorFilter);
        }
    }

    @Override
    public void updateSkin() {
        updateBackground();
        applyColorFilter();
    }

}
