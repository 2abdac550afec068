/*
 * Applies a skin colour filter to the image's drawable. The colour comes from the skin_color and
 * skin_color_str XML attributes, or from the common-widget skin colour when neither is set. The
 * constructor runs updateSkin once after the base class has loaded the image, and each later
 * updateSkin call fetches the colour again and reapplies it.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 皮肤更换的imageview
 * 
 * 
 */
public class KGSkinImageView extends ImageView implements SkinWidget {
	/*
	 * colorfilter
	 */
	private ColorFilter mNormalColorFilter;
	/*
	 * 变换的drawable
	 */
	private Drawable mDrawable;
	/*
	 * normal的色值
	 */
	private int normalColor;
	/*
	 * normal的资源名
	 */
	private String normalColorStr;

	public KGSkinImageView(Context context) {
		this(context, null);
	}

	public KGSkinImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGSkinImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the skin colour attributes. A missing skin_color reads as 0 and a missing
		// skin_color_str as null.
		TypedArray array = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.SkinView, 0, 0);
		normalColor = array.getInt(AppResources.Styleable.SkinView_skin_color,
				0);
		normalColorStr = array
				.getString(AppResources.Styleable.SkinView_skin_color_str);
		updateSkin();
		array.recycle();
	}

	/*
	 * 获得实时色值
	 */
	private void refershData() {
		// Captures the current drawable. An image set later is only filtered at the next
		// updateSkin call.
		mDrawable = getDrawable();
		if (mDrawable != null) {
			int color;
			// A colour of 0 with no name selects the common-widget colour. Otherwise the name and
			// the colour are both passed to SkinManager.
			if (normalColor == 0 && TextUtils.isEmpty(normalColorStr)) {
				color = SkinManager.getInstance().getColor(
						SkinColorType.COMMON_WIDGET);
			} else {
				color = SkinManager.getInstance().getColor(normalColorStr,
						normalColor);
			}

			mNormalColorFilter = SkinManager.getInstance().getColorFilter(color);
		}
	}

	/*
	 * 设置drawable的colorfilter
	 */
	private void changeDrawableState() {
		if (mDrawable != null) {
			mDrawable.setColorFilter(mNormalColorFilter);
		}
	}

	/*
	 * 皮肤更换时调用
	 */
	@Override
	public void updateSkin() {
		refershData();
		changeDrawableState();
	}
}
