/*
 * Draws a bitmap clipped to a rounded rectangle whose corner radius comes from a dimension
 * resource. setBounds stores the target area and asks the callback to redraw. draw masks the
 * bitmap into that area, and recycle drops the bitmap so that later draws do nothing.
 */
package com.zaltatro.common.base.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;

/**圆角图形*/
public class RoundBitmapDrawable extends Drawable {
	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Paint borderPaint;
	private RectF bounds;
	private float radius;

	public RoundBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);
		// SRC_IN keeps bitmap pixels only where the layer already holds the rounded rectangle, and
		// that is what cuts the corners.
		this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		this.borderPaint = new Paint();
		this.bounds = new RectF();
		this.radius = KGCommonApplication.getAppContext().getResources().getDimension(AppResources.dimen.dialog8_background_radius);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// The offscreen layer gives SRC_IN a blank destination, so the mask is the rounded
		// rectangle alone rather than whatever the canvas already holds.
		canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(bounds, this.radius, radius, borderPaint);
		canvas.drawBitmap(bitmap, null, bounds, this.bitmapPaint);
		canvas.restore();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		this.bounds.set(left, top, right, bottom);
		if (getCallback() != null) {
			getCallback().invalidateDrawable(this);
		}
	}

	public void recycle() {
		bitmap = null;
		setCallback(null);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
