/*
 * Displays a user avatar inside an inflated layout, optionally cut into a circle with a 5-pixel
 * margin. The constructor reads XML attributes for rounding, border, privilege and VIP type, and
 * sets the first drawable. Bitmaps coming from a Bitmap, a resource id or a file path all pass
 * through applyHeaderBitmap or the same logic in setHeaderBitmap. When rounding is asked for,
 * makeRoundIcon scales the source to the icon dimension, masks it to an oval with toRoundBitmap,
 * pads it with roundWithBorder and crops it. updateSkin swaps in the skin's logged-out image only
 * while no user id is stored.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.BitmapHelper;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.widget.KGTransImageView;

public class UserHeaderImageView extends RelativeLayout implements SkinWidget {

	private KGTransImageView headerImage;

	private ImageView loadingView;
	private ImageView vipView;

	private Context context;

	private boolean loadingCycle = false;
	/**
	 * Defaults to true from XML; only setHeaderBitmap reads it, while the other setters pass their
	 * own flag.
	 */
	boolean roundImage;
	boolean privilegeFlag;
	/**
	 * When true, makeRoundIcon adds 5 pixels on each side of the round icon.
	 */
	boolean borderEnabled;
	int vipType;
	int musicType;

	Bitmap headerBitmap;

	/**
	 * Delegates to the attribute constructor with no attributes, so the XML defaults apply.
	 */
	public UserHeaderImageView(Context context) {
		this(context, null);
	}

	public UserHeaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// With null attrs from the one-argument constructor, every read below falls back to its
		// default.
		TypedArray typedArray = this.context.obtainStyledAttributes(attrs,
				AppResources.StyleableRes.HeaderAvatar);
		// Inflated without a parent, so addView gives it default layout params.
		View view = LayoutInflater.from(this.context).inflate(
				AppResources.LayoutRes.kg_user_avatar, null);
		this.addView(view);
		headerImage = (KGTransImageView) view
				.findViewById(AppResources.IdRes.img_head);
		loadingView = (ImageView) view
				.findViewById(AppResources.IdRes.img_loading);
		vipView = (ImageView) view.findViewById(AppResources.IdRes.img_vip);

		roundImage = typedArray.getBoolean(
				AppResources.StyleableRes.HeaderAvatar_isRoundImage, true);
		privilegeFlag = typedArray.getBoolean(
				AppResources.StyleableRes.HeaderAvatar_isPrivilege, false);
		borderEnabled = typedArray.getBoolean(
				AppResources.StyleableRes.HeaderAvatar_hasBorder, true);
		vipType = typedArray.getInt(
				AppResources.StyleableRes.HeaderAvatar_vip_type, 0);

		Drawable drawable = typedArray
				.getDrawable(AppResources.StyleableRes.HeaderAvatar_heaaderSrc);
		// Recycled only after every value, including the drawable, has been read; the array must
		// not be used after this.
		typedArray.recycle();
		headerImage.setImageDrawable(drawable);

		// Passes music type 0 and hides the VIP badge.
		setVipAndMusicType(vipType, 0);
	}

	@Override
	public void updateSkin() {
		// A logged-in user's avatar is left alone on skin changes; only the logged-out default is
		// reskinned.
		if (!UserSettings.hasUserId()) {
			refreshDefaultHeader();
		}
	}

	public void refreshDefaultHeader() {
		headerImage.setImageDrawable(SkinManager.getInstance().getDrawable(
				"skin_img_navigation_logout_default",
				AppResources.DrawableIds.skin_img_navigation_logout_default));
	}

	public void setHeaderBitmap(Bitmap bitmap) {
		// isInEditMode is true in layout previews, where the plain bitmap is shown without
		// rounding.
		if (roundImage && !isInEditMode()) {
			this.headerBitmap = makeRoundIcon(bitmap);
		} else {
			this.headerBitmap = bitmap;
		}

		headerImage.setImageBitmap(headerBitmap);

	}

	public void applyHeaderBitmap(Bitmap bitmap, boolean isRoundImg) {

		if (isRoundImg) {
			// A null bitmap makes makeRoundIcon return null, which clears the image view.
			this.headerBitmap = makeRoundIcon(bitmap);
		} else {
			this.headerBitmap = bitmap;
		}

		headerImage.setImageBitmap(headerBitmap);
	}

	public void setHeaderResourse(int resId) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					resId);
			applyHeaderBitmap(bitmap, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void loadHeaderFromPath(String path, boolean isRoundImg) {

		Bitmap bitmap = null;

		// An empty or missing path still reaches applyHeaderBitmap with null, which clears the
		// image.
		if (!TextUtils.isEmpty(path) && FileUtils.pathExists(path)) {
			bitmap = BitmapHelper.decodeFile(path);
		}

		applyHeaderBitmap(bitmap, isRoundImg);
	}

	/**
	 * set user header bitmap path
	 */
	public void setHeaderBitmapPath(String path) {
		loadHeaderFromPath(path, true);
	}

	public void setVipAndMusicType(int vipType, int musicType) {
		this.vipType = vipType;
		this.musicType = musicType;
		// The badge is hidden whatever the values; the types are only stored.
		vipView.setVisibility(View.GONE);
	}

	public Bitmap makeRoundIcon(Bitmap srcBitmap) {
		Bitmap dstBitmap = null;
		// size and hsize come from the same dimension, so the icon is square. Example with size
		// 100 and borders on: scaled to 100x100, rounded to 100x100, padded to 110x110 and cropped
		// at 110x110; with borders off every step stays 100x100.
		int size = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.navigation_header_icon_size);
		int hsize = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.navigation_header_icon_size);
		Bitmap bitmap = scaleBitmap(srcBitmap, size, size);
		if (bitmap != null) {
			Bitmap bitmap2 = roundWithBorder(bitmap, 5, (borderEnabled ? 5 : 0),
					0);
			dstBitmap = BitmapHelper.cropBitmap(bitmap2, 0, 0, (borderEnabled ? 5
					: 0) * 2 + size, (borderEnabled ? 5 : 0) * 2 + hsize);
			// Both intermediate bitmaps are recycled; only the cropped result is kept.
			bitmap.recycle();
			bitmap2.recycle();
		}
		return dstBitmap;
	}

	public Bitmap scaleBitmap(Bitmap source, int width, int height) {
		Bitmap resizedBitmap = null;

		if (source == null)
			return resizedBitmap;

		int originWidth = source.getWidth();
		int originHeight = source.getHeight();

		// 计算缩放比例
		float scaleWidth = ((float) width) / originWidth;
		float scaleHeight = ((float) height) / originHeight;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		resizedBitmap = BitmapHelper.createBitmap(source, 0, 0, originWidth,
				originHeight, matrix, true);

		return resizedBitmap;
	}

	public ImageView getHeaderView() {
		return headerImage;
	}

	public void setHeaderView(KGTransImageView headerView) {
		this.headerImage = headerView;
	}

	public void setShowLoadingCycle(boolean showLoadingCycle) {
		this.loadingCycle = showLoadingCycle;
	}

	public Bitmap roundWithBorder(Bitmap bitmap, float roundPx, int boderPx,
			int boderColor) {
		Bitmap output = null;
		// 1. Make rounded Bitmap
		Bitmap tmpBitmap = toRoundBitmap(bitmap, roundPx);
		// Null only when the input bitmap is null.
		if (tmpBitmap == null) {
			return output;
		}
		// 2 Create a new big bitmap
		output = BitmapHelper.createBitmap(tmpBitmap.getWidth() + boderPx * 2,
				tmpBitmap.getHeight() + boderPx * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// 3 Draw the border oval
		final Paint borderpaint = new Paint();
		// The border oval fills the whole enlarged bitmap, and the round image drawn at offset
		// boderPx covers all but a ring of width boderPx. Example: a 100x100 image with boderPx 5
		// gives a 110x110 output with the image at 5 to 105.
		final Rect borderrect = new Rect(0, 0, tmpBitmap.getWidth() + boderPx
				* 2, tmpBitmap.getHeight() + boderPx * 2);
		final RectF borderrectF = new RectF(borderrect);
		borderpaint.setAntiAlias(true);
		borderpaint.setColor(boderColor);
		canvas.drawOval(borderrectF, borderpaint);

		// 4 Draw rounded Bitmap on new big bitmap
		final Paint paint = new Paint();
		final Rect src = new Rect(0, 0, tmpBitmap.getWidth(),
				tmpBitmap.getHeight());
		final Rect dst = new Rect(boderPx, boderPx, tmpBitmap.getWidth()
				+ boderPx, tmpBitmap.getHeight() + boderPx);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(tmpBitmap, src, dst, paint);
		return output;
	}

	public Bitmap toRoundBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = null;
		if (bitmap == null)
			return output;
		output = BitmapHelper.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// SRC_IN keeps the bitmap's pixels only where the oval was drawn, so only the oval's alpha
		// matters, not this color, and the corners become transparent.
		paint.setColor(0xff424242);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
