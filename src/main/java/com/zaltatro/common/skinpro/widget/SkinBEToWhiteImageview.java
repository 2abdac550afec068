/*
 * Tints the image view with the skin's BASIC_WIDGET color when idle and with white while pressed,
 * selected or focused. updateSkin builds both filters from the skin manager and applies the one
 * for the current state, and drawableStateChanged then switches between them.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinBEToWhiteImageview  extends ImageView implements SkinWidget{
	/**
	 * Both filters stay null until updateSkin runs. State changes before then call
	 * setColorFilter(null), so the image shows untinted.
	 */
	private ColorFilter normalFilter;
    private ColorFilter pressedFilter;
    
    public SkinBEToWhiteImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBEToWhiteImageview(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void loadFilters() {
        int normalColor = SkinManager.getInstance().getColor(
                SkinColorType.BASIC_WIDGET);
        // The pressed color is a fixed white and does not change with the skin.
        int pressedColor = Color.WHITE;
        normalFilter = SkinManager.getInstance().getColorFilter(
                normalColor);
        pressedFilter = SkinManager.getInstance().getColorFilter(
                pressedColor);
    }
    
    private void applyFilter() {
        ColorFilter filter = (!(isPressed() || isSelected() || isFocused())) ? normalFilter
                : pressedFilter;
        setColorFilter(filter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyFilter();
    }

    @Override
    public void updateSkin() {
        loadFilters();
        applyFilter();
    }
}
