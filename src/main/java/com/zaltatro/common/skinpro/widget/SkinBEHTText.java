/*
 * Sets the text view's color from the skin: the BASIC_WIDGET color when idle and the HEADLINE_TEXT
 * color while pressed, selected or focused. Both colors are cached in fields. They are loaded
 * lazily on the first state change and refreshed by updateSkin, which then re-applies the color
 * for the current state.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinBEHTText extends TextView implements SkinWidget{
	private int normalColor;
    private int headlineColor;
    
    public SkinBEHTText(Context context) {
        super(context);
        // -1 marks a color that has not been loaded yet.
        normalColor = -1;
        headlineColor = -1;
    }
    
    public SkinBEHTText(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = -1;
        headlineColor = -1;
    }
    
    public SkinBEHTText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        normalColor = -1;
        headlineColor = -1;
    }
    
    private void loadColors() {
    	normalColor = SkinManager.getInstance().getColor(
                SkinColorType.BASIC_WIDGET);
        headlineColor = SkinManager.getInstance().getColor(
                SkinColorType.HEADLINE_TEXT);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTextColor();
    }
    
    private void applyTextColor() {
        // -1 is also the int value of opaque white (0xFFFFFFFF). A skin color that is white is
        // therefore fetched again on every state change rather than kept.
        if (normalColor == -1) {
            normalColor = SkinManager.getInstance().getColor(
                    SkinColorType.BASIC_WIDGET);
        }
        if (headlineColor == -1) {
            headlineColor = SkinManager.getInstance().getColor(
                    SkinColorType.HEADLINE_TEXT);
        }
        // Any one of pressed, selected or focused switches the text to the headline color.
        int color = (!(isPressed() || isSelected() || isFocused())) ? normalColor
                : headlineColor;
        setTextColor(color);
    }
    
    @Override
    public void updateSkin() {
    	loadColors();
        applyTextColor();
    }
}
