/*
 * The owning view forwards its setters, onDraw and onDetachedFromWindow here. The delegate keeps
 * one reusable bitmap, rebuilt only when the scaled size changes and freed on detach. Each draw
 * translates by the difference of the two views' screen positions, so the part of the blurred view
 * lying under this view lands at the bitmap's origin.
 */
package com.zaltatro.common.widget.blur.delegate;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shiqu.R;

/**
 * Does the drawing of a blurring view: the blurred view is drawn, shrunk by the downsample
 * factor, into a bitmap at this view's place, box-blurred, drawn back at full size and covered
 * by the overlay colour. Radius, factor and colour come from the BlurringView attributes.
 */
public class BlurDelegate {

    private final View view;
    private View blurredView;
    private int blurRadius;
    private int downsampleFactor;
    private int overlayColor;

    private Bitmap bitmap;
    private final Rect dst = new Rect();
    private boolean drawing;

    public BlurDelegate(View view, AttributeSet attrs) {
        this.view = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.BlurringView);
        blurRadius = a.getInt(R.styleable.BlurringView_blurRadius, 15);
        // A factor below 1 is raised to 1, because it later divides the width, the height and the
        // radius.
        downsampleFactor = Math.max(1, a.getInt(R.styleable.BlurringView_downsampleFactor, 8));
        overlayColor = a.getColor(R.styleable.BlurringView_overlayColor, 0x99FFFFFF);
        a.recycle();
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setDownsampleFactor(int downsampleFactor) {
        this.downsampleFactor = Math.max(1, downsampleFactor);
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void onDraw(Canvas canvas) {
        View source = blurredView;
        int width = view.getWidth();
        int height = view.getHeight();
        // drawing guards against a blurred view that contains this view.
        if (source != null && width > 0 && height > 0 && !drawing) {
            // Example: a 300x200 view with factor 8 gives a 37x25 bitmap. The floor of 1 keeps a
            // tiny view from asking for a zero-sized bitmap, which createBitmap rejects.
            int w = Math.max(1, width / downsampleFactor);
            int h = Math.max(1, height / downsampleFactor);
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            int[] own = new int[2];
            int[] other = new int[2];
            view.getLocationOnScreen(own);
            source.getLocationOnScreen(other);
            Canvas blurCanvas = new Canvas(bitmap);
            // Clears the previous frame, since the bitmap is reused and the source may not cover
            // all of it.
            bitmap.eraseColor(0);
            // Scale comes before translate, so the offset is given in full-size pixels and is
            // shrunk along with the drawing.
            blurCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
            blurCanvas.translate(other[0] - own[0], other[1] - own[1]);
            drawing = true;
            try {
                source.draw(blurCanvas);
            } finally {
                drawing = false;
            }
            // The radius shrinks with the bitmap: radius 15 with factor 8 becomes 1, a box of 3
            // pixels. It never goes below 1.
            boxBlur(bitmap, Math.max(1, blurRadius / downsampleFactor));
            dst.set(0, 0, width, height);
            // A null source rect takes the whole small bitmap, stretched over the view's full
            // size.
            canvas.drawBitmap(bitmap, null, dst, null);
        }
        // Painted whether or not a blur was drawn, so the overlay shows even with no blurred view
        // or a zero size.
        canvas.drawColor(overlayColor);
    }

    public void onDetachedFromWindow() {
        if (bitmap != null) {
            bitmap.recycle();
            // Nulled so the next onDraw after reattaching builds a new bitmap.
            bitmap = null;
        }
    }

    /**
     * One horizontal and one vertical pass of a box of 2 * radius + 1 pixels.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The first pass reads pixels and writes out. The second reads out and writes back into
        // pixels, which setPixels then stores.
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, out, w, h, radius, 1, w);
        // Swapping length with lines and step with lineStep turns the row pass into a column pass.
        // Step w walks down a column and lineStep 1 moves to the next column.
        blurPass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line's ends, and n counts only the pixels summed,
                // so edge pixels average fewer neighbours. Example: radius 1 at i = 0 sums k = 0
                // and 1, so n = 2.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha in 0 to 255; the other channels are masked
                    // after a signed shift.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
