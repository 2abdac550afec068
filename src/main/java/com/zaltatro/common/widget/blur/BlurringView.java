/*
 * Plain View whose only content is the blur of another view, drawn by a BlurDelegate that also
 * receives the blur settings and the detach event.
 */
package com.zaltatro.common.widget.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.widget.blur.delegate.BlurDelegate;

public class BlurringView extends View implements IBlurringView {

    private BlurDelegate blurDelegate;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        // Unlike the layouts, this view defines no defStyleAttr constructor and passes attrs
        // straight to View.
        super(context, attrs);
        blurDelegate = new BlurDelegate(this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw and after the background, which View draws before calling
        // onDraw, so the blur sits on top of it.
        blurDelegate.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after View's own detach work, mirroring the two layout classes.
        blurDelegate.onDetachedFromWindow();
    }

    @Override
    public void setBlurredView(View blurredView) {
        blurDelegate.setBlurredView(blurredView);
    }

    @Override
    public void setBlurRadius(int radius) {
        blurDelegate.setBlurRadius(radius);
    }

    @Override
    public void setDownsampleFactor(int factor) {
        blurDelegate.setDownsampleFactor(factor);
    }

    @Override
    public void setOverlayColor(int color) {
        blurDelegate.setOverlayColor(color);
    }

}
