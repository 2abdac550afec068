/*
 * Draws one horizontal band of the main background bitmap from an OverlayBitmapDrawable. The band
 * starts location[1] pixels below the top of that drawable's source rectangle, is height pixels
 * tall, and is stretched into this drawable's bounds under the same black overlay alpha. The
 * bitmap and alpha are read once. The source rectangle is the overlay's own Rect object and is
 * read again each time setBounds recomputes the band.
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
import android.graphics.drawable.Drawable;

/**
 * 带蒙板信息的Bitmap
 */
public class OffsetBitmapDrawable extends Drawable {

	private Bitmap bitmap;
	
	private Rect srcRect;
	private RectF dstRect;
	private Paint paint;
	private int overlayAlpha;
	
	private int[] location;
	private Rect clipRect;
	private int height;
	
	/**
	 * The location array is kept by reference, so later changes to it by the caller show up at the
	 * next setBounds.
	 */
	public OffsetBitmapDrawable(OverlayBitmapDrawable mainBackgroundDrawable, int[] location, int height) {
		this.bitmap = mainBackgroundDrawable.getBitmap();
		this.srcRect = mainBackgroundDrawable.getSrcRect();
		overlayAlpha = mainBackgroundDrawable.getOverlayAlpha();
		
		this.location = location;
		
		paint = new Paint();
		dstRect = new RectF();
		clipRect = new Rect();
		
		this.height = height;
	}


	/** Drawable的方法, 画图 */
	@Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, clipRect, dstRect, paint);
        // drawColor fills the canvas's whole clip, not only dstRect.
        if (overlayAlpha > 0){
            canvas.drawColor(Color.argb(overlayAlpha, 0, 0, 0));
        }
    }

	/** Drawable的方法, 无意义 */
    @Override
    public void setAlpha(int alpha) {
    }

    /** Drawable的方法, 无意义 */
    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /** Drawable的方法, 此非透明图 */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Drawable的方法, 用于设置边框信息 */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The destination follows the new bounds, and the band is recomputed from the current
        // source rectangle each time.
        dstRect.set(left, top, right, bottom);
        
        updateClip();
        
        super.setBounds(left, top, right, bottom);
    }
    
    /**
     * Example: a source of (0,100,1080,1820) with location[1]=200 and height=150 gives a band of
     * (0,300,1080,450), which lies inside and is used. With location[1]=1700 the bottom would be
     * 1950, outside the source, so the whole source rectangle is drawn instead.
     */
    private void updateClip() {
    	clipRect.set(this.srcRect.left, this.location[1] + this.srcRect.top, this.srcRect.right,
    			this.location[1] + this.srcRect.top + this.height);
    	
    	if(!this.srcRect.contains(clipRect)) {
    		clipRect.set(srcRect);
    	}
    }
}
