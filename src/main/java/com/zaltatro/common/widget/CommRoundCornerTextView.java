/*
 * Draws a text view on a rounded rectangle with a fill color and a stroke. It also fades the whole
 * view to a chosen alpha while the view is pressed, selected or focused.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CommRoundCornerTextView extends TextView {

    private float prsAlpha;

    public CommRoundCornerTextView(Context context) {
        super(context);
    }

    public CommRoundCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommRoundCornerTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the press alpha and builds one GradientDrawable that serves every state, so a press
     * changes only the view alpha and not the drawable. The radius and stroke width are in pixels.
     */
    public void setupTextView(int strokeWidth, int strokeColor, int bgDftColor,
            float prsAlpha, int radius, int textColor) {
        this.prsAlpha = prsAlpha;
        setTextColor(textColor);

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setCornerRadius(radius);
        defaultDrawable.setColor(bgDftColor);
        defaultDrawable.setStroke(strokeWidth, strokeColor);

        setBackgroundDrawable(defaultDrawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // prsAlpha is 0 until setupTextView runs, so a pressed view is fully transparent before
        // setup.
        if (isPressed() || isSelected() || isFocused()) {
            this.setAlpha(prsAlpha);
        } else {
            this.setAlpha(1.0f);
        }
    }
}
