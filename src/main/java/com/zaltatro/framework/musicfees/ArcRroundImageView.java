/*
 * An ImageView that, after its normal drawing, paints a rounded rectangle and then draws a bitmap
 * over it with SRC_IN, so the bitmap takes the rectangle's shape. emptyBitmap is declared final
 * and null, so onDraw returns right after the default drawing.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.shiqu.R;

public class ArcRroundImageView extends ImageView {
	private static final Bitmap emptyBitmap = null;
	private Paint bitmapPaint;
	private Paint fillPaint;
	private RectF bounds;
	private float cornerRadius;
	
	public ArcRroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ArcRroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	private void initPaints() {
		bitmapPaint = new Paint();
		// SRC_IN keeps bitmap pixels only where pixels are already present, which is why the
		// rounded rectangle must be drawn first.
		bitmapPaint.setAntiAlias(true);
		// 使Xfermode 起作用
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		fillPaint = new Paint();
		bounds = new RectF();
		// The corner radius is read in pixels from a dimension resource through the application
		// context, not the view's own context.
		cornerRadius = KGApplication.getContext().getResources().getDimension(R.dimen.dialog8_background_radius);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (emptyBitmap == null || emptyBitmap.isRecycled())
			return;
		canvas.save();
		// Without saveLayer, SRC_IN here combines with everything already on the canvas, not only
		// with this rectangle.
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
		canvas.drawBitmap(emptyBitmap, null, bounds, bitmapPaint);
		canvas.restore();
	}
}
