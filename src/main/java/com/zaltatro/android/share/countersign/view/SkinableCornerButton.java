/*
 * Draws a button on a rounded rectangle filled with the current skin's common-widget colour, and
 * dims it while it is pressed, selected or focused. The background is built in every constructor
 * and rebuilt in updateSkin, so a skin change repaints it.
 */
package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.fanxing.util.DensityUtil;

public class SkinableCornerButton extends Button implements SkinWidget {

    public SkinableCornerButton(Context context) {
        super(context);
        applyBackground();
    }

    public SkinableCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public SkinableCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    private void updateAlpha() {
        // Alpha drops to 0.3 while any of the three states holds and returns to 1 once all of them
        // clear.
        float alpha = isPressed() || isSelected() || isFocused()
                ? 0.3f : 1f;
        setAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void applyBackground() {
        // In the layout editor the skin manager is not consulted, and the default background
        // stays.
        if (isInEditMode()) {
            return;
        }
        // The 4 dp corner radius is converted to pixels for the device density.
        int corner = DensityUtil.dip2px(getContext(), 4);
        int color = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setColor(color);
        setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public void updateSkin() {
        applyBackground();
    }
}
