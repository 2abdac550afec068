/*
 * Tints an image view with the skin's COMMON_WIDGET color normally and with opaque white while it
 * is pressed, selected or focused. updateSkin builds both filters and applies the one that fits
 * the current state. After that, each drawable state change swaps between the cached filters
 * without asking SkinManager again.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCCToWhiteImageview extends ImageView implements SkinWidget {

    /**
     * Both filters stay null until updateSkin has run, so a state change before then applies a
     * null filter.
     */
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public SkinCCToWhiteImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCCToWhiteImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateFilters() {
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        int pressedColor = 0xffffffff;
        normalFilter = SkinManager.getInstance().getColorFilter(normalColor);
        pressedFilter = SkinManager.getInstance().getColorFilter(pressedColor);
    }

    private void applyFilter() {
        setColorFilter((isPressed() || isSelected() || isFocused()) ? pressedFilter : normalFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyFilter();
    }

    @Override
    public void updateSkin() {
        updateFilters();
        applyFilter();
    }

}
