/*
 * ImageView whose state-list drawable is re-tinted from the current skin each time its drawable
 * state changes or updateSkin is called.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * Tints only the current state of a StateListDrawable with skin colours: COMMON_WIDGET when the
 * view is pressed, selected or focused, and BASIC_WIDGET otherwise.
 */
public class SongItemImageView extends ImageView implements SkinWidget{
    private ColorFilter normalFilter, pressedFilter;
    public SongItemImageView(Context context) {
        super(context);
        // Runs before any image is set, so at first it only builds the two filters.
        this.updateSkin();
    }
    public SongItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.updateSkin();
    }
    public SongItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.updateSkin();
    }

    private void applyColorFilter() {
        // Both colors and both filters are fetched again on every call, so a skin change shows at
        // the next state change or updateSkin.
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        int pressedColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        normalFilter = SkinManager.getInstance().getColorFilter(normalColor);
        pressedFilter = SkinManager.getInstance().getColorFilter(pressedColor);

        // Other drawables, such as a plain bitmap, get no filter. Only getCurrent() is tinted, so
        // when a state change switches to another child, this must run again to tint that child.
        if (getDrawable() != null && getDrawable() instanceof StateListDrawable) {
            StateListDrawable d = (StateListDrawable) getDrawable();
            if (isPressed() || isSelected() || isFocused()) {
                d.getCurrent().setColorFilter(pressedFilter);
            } else {
                d.getCurrent().setColorFilter(normalFilter);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        // super runs first so that getCurrent() already reflects the new state when the filter is
        // applied.
        super.drawableStateChanged();
        applyColorFilter();
    }
    @Override
    public void updateSkin() {
        applyColorFilter();
        // invalidate redraws with the new filter even when the view's state has not changed.
        invalidate();
    }
}
