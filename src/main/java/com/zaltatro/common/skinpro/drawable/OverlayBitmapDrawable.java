/*
 * Draws a background bitmap scaled to fill its bounds with a centered crop, then can darken the
 * whole canvas with black at overlayAlpha. setBounds only lets the height grow: it ignores any
 * bottom that is not below the current one and keeps the previous left, top and right. It then
 * passes the new rectangle to the skin manager and recomputes the crop. OffsetBitmapDrawable reads
 * the bitmap, the crop rectangle and the alpha from here to draw bands of the same image.
 */
package com.zaltatro.common.skinpro.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.DebugLog;

/**
 * 带蒙板信息的Bitmap
 */
public class OverlayBitmapDrawable extends Drawable {

    private Bitmap bitmap;

    private Rect srcRect;
    private RectF dstRect;
    private Paint paint;
    private int overlayAlpha = 0;
    private float aspectRatio;

    /**
     * 两个构造函数
     *
     * @param bitmap
     *            原始的Bitmap
     * @param shouldCopy
     *            是否需要将Bitmap转为RGB565的类型
     */
    public OverlayBitmapDrawable(Bitmap bitmap, boolean shouldCopy) {
        // Without a copy, the caller's bitmap is shared as is.
        if (!shouldCopy) {
            this.bitmap = bitmap;
        } else {
            // 将Bitmap转为RGB565的类型
            try {
                // RGB_565 has no alpha channel and uses two bytes per pixel. If the copy runs out
                // of memory, the original bitmap is kept.
                this.bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            } catch (OutOfMemoryError e) {
                this.bitmap = bitmap;
                e.printStackTrace();
            }
        }

        paint = new Paint();
        dstRect = new RectF();
        srcRect = new Rect();

        // Width over height of the source, for example 1080x1920 gives 0.5625. updateRects
        // compares it with the bounds ratio to choose the crop axis.
        aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
    }

    /**
     * 两个构造函数
     *
     * @param drawable
     *            原始Drawable
     * @param shouldCopy
     *            是否需要将Bitmap转为RGB565的类型
     */
    public OverlayBitmapDrawable(Drawable drawable, boolean shouldCopy) {
        // Accepts only BitmapDrawable inputs; any other Drawable type fails the cast with
        // ClassCastException.
        this(((BitmapDrawable) drawable).getBitmap(), shouldCopy);
    }

    /**
     * 辅助函数, 返回Bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Drawable的方法, 画图
     */
    @Override
    public void draw(Canvas canvas) {

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        if (overlayAlpha > 0) {
            // Paints black at overlayAlpha across the canvas's whole clip.
            canvas.drawColor(Color.argb(overlayAlpha, 0, 0, 0));
        }
    }

    /**
     * 辅助函数, 返回蒙板透明度
     */
    public int getOverlayAlpha() {
        return overlayAlpha;
    }

    /**
     * 辅助函数, 返回图片源区域边框
     */
    public Rect getSrcRect() {
        // Returns the live Rect and not a copy, so OffsetBitmapDrawable sees later crop updates.
        return srcRect;
    }

    /**
     * Drawable的方法, 无意义
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Drawable的方法, 无意义
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * 辅助函数, 设置蒙版透明度
     */
    public void setOverlayAlpha(int overlayColor) {
        // The value is used as the alpha of black in draw, 0 to 255, and 0 turns the overlay off.
        this.overlayAlpha = overlayColor;
    }

    /**
     * Drawable的方法, 此非透明图
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Drawable的方法, 用于设置边框信息, 这里我们不管left，top和right，直接调整bottom
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {

        // Comparing with dstRect.bottom makes a shrinking or unchanged height a no-op. Drawable's
        // own bounds are left unchanged by this method.
        if (bottom > dstRect.bottom) {
            Rect resizeRect = new Rect();
            resizeRect.set((int) dstRect.left, (int) dstRect.top,
                (int) dstRect.right, bottom);

            SkinManager s = SkinManager.getInstance();

            // The manager gets the enlarged rectangle before this drawable's crop is recomputed.
            s.updateBackgroundBounds(resizeRect.left, resizeRect.top, resizeRect.right, resizeRect.bottom);

            //更新Drawable图片边框
            updateRects(resizeRect);
            DebugLog.log("jdoe", "Drawable setBounds resizeRect@" + resizeRect);
        }
    }

    /**
     * 更新这个Drawable的图片边框
     */
    public void updateRects(Rect boundsRect) {
        // 调新的Bitmap和view的比例
        float boundsRatio = (boundsRect.right - boundsRect.left) * 1.0f / (boundsRect.bottom - boundsRect.top);
        // 计算图片在目标区域的边框信息
        dstRect.set(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom);

        // 计算图片在源Bitmap的边框信息
        if (boundsRatio > aspectRatio){
            // The bounds are wider than the image, so the crop keeps full width and cuts height,
            // centered. Example: a 1080x1920 bitmap into 1080x1200 bounds gives a ratio of 0.9, a
            // crop height of 1080/0.9 = 1200, and a crop of (0,360,1080,1560).
            srcRect.set(0, bitmap.getHeight() / 2 - (int)(bitmap.getWidth() / boundsRatio / 2), bitmap.getWidth(), bitmap.getHeight() / 2 + (int)(bitmap.getWidth() / boundsRatio / 2));
        }else{
            // The bounds are narrower or equal, so the crop keeps full height and cuts width,
            // centered. Example: a 1080x1920 bitmap into 540x1920 bounds gives a ratio of 0.28125,
            // a crop width of 540, and a crop of (270,0,810,1920).
            srcRect.set(bitmap.getWidth() / 2 - (int)(bitmap.getHeight() * boundsRatio / 2), 0, bitmap.getWidth() / 2 + (int)(bitmap.getHeight() * boundsRatio / 2), bitmap.getHeight());
        }
    }
}
