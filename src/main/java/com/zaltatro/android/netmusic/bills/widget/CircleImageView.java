/*
 * Image view that paints its picture as a centre-cropped circle with an optional ring border.
 * Every image setter keeps a Bitmap copy of the content and calls updateShader. updateShader wraps
 * the bitmap in a BitmapShader and computes the image and border radii from the view size.
 * updateMatrix then scales and offsets the shader so the bitmap covers the inner rect, and onDraw
 * fills a circle with the shader paint and strokes the border circle. Calls that arrive before a
 * constructor finishes are deferred through pendingSetup and replayed at the end of that
 * constructor.
 */
package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.R;

public class CircleImageView extends ImageView {
	/**
	 * 内边距的圆形，属于源图片要以 CENTER_CROP 展示的部分
	 */
	private final RectF drawableRect = new RectF();
	/**
	 * 外边框的圆形，属于控件的部分
	 */
	private final RectF viewRect = new RectF();

	/**
	 * Maps bitmap pixels onto the view as one uniform scale plus a centring offset, rebuilt by
	 * updateMatrix.
	 */
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	/**
	 * 所传入的bitmap
	 */
	private Bitmap bitmap;
	private BitmapShader shader;
	/**
	 * 图片的宽度
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	private static final ScaleType scaleType = ScaleType.CENTER_CROP;
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	/**
	 * isInitialized is false while the superclass constructor runs. Setters called then only set
	 * pendingSetup, and each constructor calls updateShader once at its end.
	 */
	private boolean isInitialized;
	private boolean pendingSetup;

	/**
	 * 控件的属性
	 */
	private float borderRadius;
	/**
	 * Radius of the filled image circle; borderRadius is where the stroke is centred.
	 */
	protected float imageRadius;
	/**
	 * 边框颜色
	 */
	private int borderColor = Color.BLACK;
	/**
	 * 边框宽度
	 */
	private int borderWidth = 0;
	/**
	 * 边框是否应该覆盖图像
	 */
	private boolean borderOverlay = false;
	/**
	 * 是否是圆形图片
	 */
	private boolean isRoundImage = true;

	public CircleImageView(Context context) {
		this(context, Color.BLACK, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, int borderColor, int borderWidth) {
		super(context);
		super.setScaleType(scaleType);

		this.borderColor = borderColor;
		this.borderWidth = borderWidth;

		isInitialized = true;

		if (pendingSetup) {
			updateShader();
			pendingSetup = false;
		}
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setScaleType(scaleType);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ4BorderWidth, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_civ5BorderColor, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ6BorderOverlay, false);
		a.recycle();

		isInitialized = true;

		if (pendingSetup) {
			updateShader();
			pendingSetup = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Only CENTER_CROP is accepted, and accepting it changes nothing; the constructors call
		// super.setScaleType directly.
		if (scaleType != CircleImageView.scaleType) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable nothing is drawn, not even the border.
		if (getDrawable() == null) {
			return;
		}

		if(!isRoundImage){
			// Non-round mode falls back to normal ImageView drawing, with no border.
			super.onDraw(canvas);
		}else{
			// Circles are centred on the integer half of the view size, e.g. x = 100 for a width
			// of 201. The border is stroked after the image, so it lands on top.
			canvas.drawCircle(getWidth() / 2 , getHeight() / 2 , imageRadius , imagePaint);
			if(borderOverlay){
				canvas.save();
				canvas.drawCircle(getWidth() / 2 , getHeight() / 2 , borderRadius , borderPaint);
				canvas.restore();
			}else {
				canvas.drawCircle(getWidth() / 2 , getHeight() / 2 , borderRadius , borderPaint);
			}
		}
	}
	
	/**
	 * 设置显示的图片是否要是圆形图片
	 * @param isRoundImage
	 */
	public void setIsRoundImage(boolean isRoundImage) {
		this.isRoundImage = isRoundImage;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radii and drawableRect depend on the view size, so a resize rebuilds the shader.
		updateShader();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		// A colour change needs no shader rebuild; a width change does, because the radii and the
		// matrix depend on it.
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawableToBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
		updateShader();
	}

	/**
	 * A BitmapDrawable reuses its bitmap, a ColorDrawable becomes a 1x1 bitmap that the shader
	 * stretches, and other drawables are rasterised at their intrinsic size. A drawable with no
	 * intrinsic size (-1) makes createBitmap throw IllegalArgumentException, and null is returned,
	 * as it is on OutOfMemoryError.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * 更新用来绘制图像的shader：创建一个新的BitmapShader，设置到图像画笔上并抗锯齿；
	 * 声明边框画笔的风格为镂空，颜色为 borderColor，边框宽度 borderWidth，将图片的宽高赋给 bitmapWidth/bitmapHeight；
	 * borderRadius = 边框半径，imageRadius = 图片半径
	 */
	public void updateShader() {

		if (!isInitialized) {
			pendingSetup = true;
			return;
		}
		// Without a bitmap, the previous shader and radii stay in place.
		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0, 0, getWidth(), getHeight());
		// Example: a 200x200 view with borderWidth 10 and no overlay gives borderRadius (200-10)/2
		// = 95, so the 10px stroke spans radii 90 to 100. drawableRect runs 10..190, giving
		// imageRadius 90. With overlay, the image keeps radius 100 and the stroke covers its outer
		// 10px.
		final int borderWidth = borderOverlay ? 0 : this.borderWidth;
		borderRadius = Math.min((viewRect.height() - this.borderWidth) / 2.0f,
				(viewRect.width() - this.borderWidth) / 2.0f);
		drawableRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		imageRadius = Math.min(drawableRect.height() / 2.0f, drawableRect.width() / 2.0f);

		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);
		// Centre-crop that compares aspect ratios without division. For a 400x200 bitmap in a
		// 180x180 rect, 72000 > 36000, so scale = 180/200 = 0.9. The scaled width of 360 overflows
		// the rect, and dx = (180-360)/2 = -90 centres the crop horizontally.
		if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
			scale = drawableRect.height() / (float) bitmapHeight;
			dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = drawableRect.width() / (float) bitmapWidth;
			dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
		}
		final int borderWidth = borderOverlay ? 0 : this.borderWidth;
		shaderMatrix.setScale(scale, scale);
		// The offset is rounded by adding 0.5 and truncating to int, then shifted by the inset. In
		// the example, -90 becomes (int)-89.5 = -89, and adding 10 gives -79.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

		// shader is set here because updateMatrix is only called from updateShader, after the
		// shader has been built.
		shader.setLocalMatrix(shaderMatrix);
	}
	//获取bitmap
	public Bitmap getBitmap() {
		// Returns the bitmap behind the current image, which for non-bitmap drawables is the
		// rasterised copy, or null.
		return bitmap;
	}
}
