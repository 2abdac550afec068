/*
 * A Drawable that draws a bitmap clipped to a rounded rectangle covering its bounds. draw opens an
 * offscreen layer, fills the rounded rectangle, draws the bitmap with SRC_IN so only pixels inside
 * that shape remain, and then composites the layer back. setBounds stores the target rectangle.
 * Alpha and color filters are ignored.
 */
package com.zaltatro.framework.musicfees;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.shiqu.R;

public class RoundedBitmapDrawable extends Drawable {
	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Paint fillPaint;
	private RectF rect;
	private float cornerRadius;
	
	public RoundedBitmapDrawable(Bitmap bitmap, float roundPx) {
		this.bitmap = bitmap;
		this.cornerRadius = roundPx;
		
		// 新建一个画笔
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		// 使Xfermode 起作用
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		fillPaint = new Paint();
		rect = new RectF();
		// A zero or negative radius falls back to a dimension resource. For example, roundPx 0
		// uses the resource value.
		if (cornerRadius <= 0) {
			cornerRadius = KGApplication.getContext().getResources().getDimension(R.dimen.dialog8_background_radius);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// A null or recycled bitmap draws nothing.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// The fresh, empty layer means SRC_IN combines only with the rounded rectangle, not with
		// what is already on the canvas.
		canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
		// 画上bitmap
		canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
		// Restoring composites the masked layer onto the canvas.
		canvas.restore();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// super.setBounds is not called, so rect is updated here but getBounds keeps its previous
		// value.
		rect.set(left, top, right, bottom);
		if (getCallback() != null) {
			// Asks the host to redraw so the new rectangle takes effect.
			getCallback().invalidateDrawable(this);
		}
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
