/*
 * LinearLayout that renders a blurred image of another view behind its children; every blur
 * setting and the detach event are forwarded to one BlurDelegate built in the constructor.
 */
package com.zaltatro.common.widget.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.widget.blur.delegate.BlurDelegate;

public class BlurringLinearLayout extends LinearLayout implements IBlurringView {

    private BlurDelegate blurDelegate;

    public BlurringLinearLayout(Context context) {
        // The shorter constructors chain to the three-argument one, so every instance gets a
        // delegate; when created from code, attrs is null.
        this(context, null);
    }

    public BlurringLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurringLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each instance owns a separate delegate, given this view and the same attributes passed
        // to super.
        blurDelegate = new BlurDelegate(this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // ViewGroups skip onDraw by default unless they have a background, but dispatchDraw always
        // runs. Drawing before super keeps the blur under the children.
        blurDelegate.onDraw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Super runs first, then the delegate is told the view has left its window.
        blurDelegate.onDetachedFromWindow();
    }

    @Override
    public void setBlurredView(View blurredView) {
        // Forwarding only; the delegate decides what the new source means for the next draw.
        blurDelegate.setBlurredView(blurredView);
    }

    @Override
    public void setBlurRadius(int blurRadius) {
        blurDelegate.setBlurRadius(blurRadius);
    }

    @Override
    public void setDownsampleFactor(int downsampleFactor) {
        blurDelegate.setDownsampleFactor(downsampleFactor);
    }

    @Override
    public void setOverlayColor(int overlayColor) {
        blurDelegate.setOverlayColor(overlayColor);
    }
    
}
