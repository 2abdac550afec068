/*
 * Tints an image view with the skin's COMMON_WIDGET color. Nothing is tinted at construction. Each
 * updateSkin reads the current color, builds a filter through SkinManager and sets it on the view,
 * so the tint matches the skin only as of the last updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonImageView extends ImageView implements SkinWidget {

    public SkinCommonImageView(Context context) {
        super(context);
    }

    public SkinCommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ColorFilter colorFilter;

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
