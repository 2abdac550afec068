/*
 * Tints the text view's compound drawables with one skin color and dims the view while pressed,
 * selected or focused, without touching the background. updateSkin uses the HEADLINE_TEXT color,
 * and setmNormalColor takes a caller's color instead. Either call captures the current compound
 * drawables and the filter. drawableStateChanged then re-applies that filter on each state change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinBaseTextWithDrawable2 extends TextView implements SkinWidget {
    private Drawable[] drawables;
    private ColorFilter colorFilter;
    private int normalColor;

    public SkinBaseTextWithDrawable2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SkinBaseTextWithDrawable2(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmNormalColor(int normalColor) {
    	this.normalColor = normalColor;
    	applyNormalColor(this.normalColor);
    	applyColorToDrawables();
    }
    
    private void applyNormalColor(int color) {
        // The array is a snapshot. Drawables added later stay untinted until the next updateSkin
        // or setmNormalColor.
        drawables = getCompoundDrawables();
        colorFilter = SkinManager.getInstance().getColorFilter(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorToDrawables();
        // The view is fully opaque when idle and 30% opaque while active.
        float alpha = (!(isPressed() || isSelected() || isFocused())) ? 1
                : 0.3f;
        setAlpha(alpha);
    }

    private void applyColorToDrawables() {
        // The array is null until the first capture, so state changes before that leave the tint
        // alone.
        if (drawables != null) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable = drawable.mutate();
                    drawable.setColorFilter(colorFilter);
                }
            }
        }
    }
    
    @Override
	public void updateSkin() {
		int color = SkinManager.getInstance().getColor(
				SkinColorType.HEADLINE_TEXT );
		applyNormalColor(color);
    	applyColorToDrawables();
	}

}
