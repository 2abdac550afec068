/*
 * Tints the text view's compound drawables with one color and gives it a rounded, translucent
 * background taken from the skin's COMMON_WIDGET color. updateSkin takes the tint color from
 * HEADLINE_TEXT, while setmNormalColor lets a caller supply it. Both capture the current compound
 * drawables and the matching filter, then apply the filter. drawableStateChanged re-applies the
 * tint and drops the whole view to 30% opacity while pressed, selected or focused.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.effect.ColorUtils;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinBaseTextWithDrawable extends TextView implements SkinWidget {
    /**
     * Captured only in applyNormalColor. Drawables set on the view later stay untinted until
     * updateSkin or setmNormalColor runs again.
     */
    private Drawable[] drawables;
    private ColorFilter colorFilter;
    private int normalColor;

    public SkinBaseTextWithDrawable(Context context) {
        super(context);
    }
    
    public SkinBaseTextWithDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SkinBaseTextWithDrawable(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmNormalColor(int normalColor) {
    	this.normalColor = normalColor;
    	applyNormalColor(this.normalColor);
    	applyColorToDrawables();
    }
    
    private void applyNormalColor(int color) {
        drawables = getCompoundDrawables();
        colorFilter = SkinManager.getInstance().getColorFilter(color);
        
		// 背景圆角模块
		int normalColor = SkinManager.getInstance().getColor(
				SkinColorType.COMMON_WIDGET);
		// An alpha of 0.14f gives (int)(255 × 0.14) = 35, so the background is about 14% opaque.
		int radiusColor = ColorUtils.withAlpha(normalColor, 0.14f);
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setShape(GradientDrawable.RECTANGLE);
		// setCornerRadius takes pixels, so this radius is 8 px whatever the screen density.
		normalDrawable.setCornerRadius(8);
		normalDrawable.setColor(radiusColor);
		
		// Replaces any background set earlier, including one set in the layout.
		setBackgroundDrawable(normalDrawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorToDrawables();
        float alpha = (!(isPressed() || isSelected() || isFocused())) ? 1f
                : 0.3f;
        setAlpha(alpha);
    }

    private void applyColorToDrawables() {
        // Before the first applyNormalColor the array is null, and nothing is tinted.
        if (drawables != null) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // mutate keeps the filter from reaching other views that share these
                    // drawables.
                    drawable = drawable.mutate();
                    drawable.setColorFilter(colorFilter);
                }
            }
        }
    }
    
    @Override
	public void updateSkin() {
		int color = SkinManager.getInstance().getColor(
				SkinColorType.HEADLINE_TEXT);
		applyNormalColor(color);
    	applyColorToDrawables();
	}

}
