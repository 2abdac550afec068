/*
 * Draws an outlined button with a transparent fill, 4 dp corners, and a 1 dp border and text both
 * in the skin's common-widget colour. Like the filled variant, it dims to 0.3 alpha while pressed,
 * selected or focused. updateSkin rebuilds both the background and the text colour.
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
import com.zaltatro.shiqu.R;

public class SkinableStrockButton extends Button implements SkinWidget {

    public SkinableStrockButton(Context context) {
        super(context);
        applyStrokeBackground();
    }

    public SkinableStrockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStrokeBackground();
    }

    public SkinableStrockButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStrokeBackground();
    }

    private void updateAlpha() {
        // Any one of pressed, selected or focused gives 0.3; only when all three are false does
        // alpha return to 1.
        float alpha = isPressed() || isSelected() || isFocused()
                ? 0.3f : 1f;
        setAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void applyStrokeBackground() {
        int corner = DensityUtil.dip2px(getContext(), 4);
        int borderColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // Text colour is set here as well, so a skin update recolours the label and the border
        // together.
        setTextColor(borderColor);
        int color = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(corner);
        // The transparent fill lets whatever lies behind the button show inside the border.
        gradientDrawable.setColor(getResources().getColor(R.color.transparent));
        // The 1 dp border width is converted to pixels and drawn in the same skin colour as the
        // text.
        gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), color);
        setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public void updateSkin() {
        applyStrokeBackground();
    }
}
