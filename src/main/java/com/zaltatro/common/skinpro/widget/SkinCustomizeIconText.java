/*
 * Tints a text view's compound drawables with a fixed color read from the customize_color layout
 * attribute, and dims the view while it is pressed, focused or selected. The constructor reads the
 * color, takes a snapshot of the compound drawables and filters them. updateSkin repeats the
 * snapshot and the filtering with the same color. No skin color is read, so updateSkin only
 * matters for drawables added since the last call.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.DebugLog;

public class SkinCustomizeIconText extends TextView implements SkinWidget {

    private ColorFilter colorFilter;
    private Drawable[] compoundDrawables;

    /**
     * This is 0 when the attribute is absent, and it does not change after construction.
     */
    private int customColor = 0;

    public SkinCustomizeIconText(Context context) {
        this(context, null);
    }

    public SkinCustomizeIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCustomizeIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.SkinCustomizeIconText, defStyleAttr, 0);
        customColor = a.getColor(AppResources.Styleable.SkinCustomizeIconText_customize_color, 0);
        DebugLog.logDebug("skinwidget", "normalColor:" + customColor);
        a.recycle();
        // Only drawables that are present once the superclass has applied the attributes are
        // filtered here.
        updateDrawables();
        applyColorFilter();
    }

    private void updateDrawables() {
        compoundDrawables = getCompoundDrawables();
        colorFilter = SkinManager.getInstance().getColorFilter(customColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha((isPressed() || isFocused() || isSelected()) ? 0.3f : 1.0f);
    }

    private void applyColorFilter() {
        if (compoundDrawables != null) {
            for (Drawable drawable : compoundDrawables) {
                if (drawable != null) {
                    // mutate keeps the filter on this drawable alone.
                    drawable = drawable.mutate();
                    drawable.setColorFilter(colorFilter);
                }
            }
        }
    }

    @Override
    public void updateSkin() {
        updateDrawables();
        applyColorFilter();
    }

}
