/*
 * Tints the compound drawables of a text view with the skin's COMMON_WIDGET color, and dims the
 * whole view while it is pressed, focused or selected. updateSkin takes a snapshot of the current
 * compound drawables and filters each one. Drawables set after that stay untinted until the next
 * updateSkin. Dimming runs on every state change and can be turned off with setCanAlpha.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonIconText extends TextView implements SkinWidget {

    private boolean canAlpha = true;

    private ColorFilter colorFilter;

    /**
     * Snapshot from getCompoundDrawables, with four slots (left, top, right, bottom); any slot may
     * be null.
     */
    private Drawable[] compoundDrawables;

    public SkinCommonIconText(Context context) {
        super(context);
    }

    public SkinCommonIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateDrawables() {
        compoundDrawables = getCompoundDrawables();

        int normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        colorFilter = SkinManager.getInstance().getColorFilter(normalColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (canAlpha) {
            setAlpha((isPressed() || isFocused() || isSelected()) ? 0.3f : 1.0f);
        }
    }

    private void applyColorFilter() {
        if (compoundDrawables != null) {
            for (Drawable drawable : compoundDrawables) {
                if (drawable != null) {
                    // mutate gives this drawable its own state, so the filter does not spread to
                    // other users of the same resource.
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

    /**
     * Leaves the current alpha as it is, so turning dimming off while the view is dimmed keeps it
     * at 0.3.
     */
    public void setCanAlpha(boolean canAlpha) {
        this.canAlpha = canAlpha;
    }


}
