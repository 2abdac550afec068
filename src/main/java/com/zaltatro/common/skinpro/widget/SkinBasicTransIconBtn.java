/*
 * Tints the image view with one skin color chosen by type, and can optionally drop it to 30%
 * opacity while pressed, selected or focused. The type comes from the filter_color layout
 * attribute or from setSkinColorType, and otherwise defaults to BASIC_WIDGET. applyColorFilter
 * reads the color from SkinColorCache when KGCommonApplication.isSupportProcess() is true and from
 * SkinManager otherwise. The single-argument constructor tints at once, while the attribute
 * constructor only reads settings and leaves tinting to the first updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

/**
 * @brief 主体风格相关按钮
 * 
 */
public class SkinBasicTransIconBtn extends KGImageView implements SkinWidget {
	/**
	 * 颜色类型
	 */
	private SkinColorType colorType = SkinColorType.BASIC_WIDGET;

	/**
	 * @brief 构造方法
	 */
	public SkinBasicTransIconBtn(Context context) {
		super(context);
		updateSkin();
	}

	/**
	 * @brief 构造方法
	 */
	public SkinBasicTransIconBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attributes the defaults stay in place: BASIC_WIDGET and no press transparency.
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					AppResources.Styleable.SkinBasicTransIconBtn, 0, 0);
			// Field initializers, including mIsPressTrans = false, run right after super() and
			// before this body, so the value read here is kept.
			mIsPressTrans = typedArray.getBoolean(
					AppResources.Styleable.SkinBasicTransIconBtn_is_press_trans,
					false);
			// An absent filter_color falls back to 5, which maps to BASIC_WIDGET.
			setColorTypeFromCode(typedArray
					.getInt(AppResources.Styleable.SkinBasicTransIconBtn_filter_color,
							5));
			typedArray.recycle();
		}
	}

	/**
	 * @brief 根据filter_color属性值设置颜色类型
	 * @param code 1-5，其它值按BASIC_WIDGET处理
	 */
	private void setColorTypeFromCode(int code) {
		// Only codes 1 to 4 change the type. Code 5 and any other value, such as 0 or 9, give
		// BASIC_WIDGET.
		switch (code) {
		case 1:
			colorType = SkinColorType.COMMON_WIDGET;
			break;
		case 2:
			colorType = SkinColorType.HEADLINE_TEXT;
			break;
		case 3:
			colorType = SkinColorType.PRIMARY_TEXT;
			break;
		case 4:
			colorType = SkinColorType.SECONDARY_TEXT;
			break;
		case 5:
			colorType = SkinColorType.BASIC_WIDGET;
			break;
		default:
			colorType = SkinColorType.BASIC_WIDGET;
			break;
		}
	}

	/**
	 * @brief 应用颜色滤镜
	 */
	private void applyColorFilter() {
		if (KGCommonApplication.isSupportProcess()) {
			setColorFilter(SkinColorCache.getInstance().getColor(colorType));
		} else {
			setColorFilter(SkinManager.getInstance().getColor(colorType));
		}
	}

	/**
	 * @brief 更换皮肤
	 */
	@Override
	public void updateSkin() {
		applyColorFilter();
	}

	/**
	 * @brief 设置皮肤颜色类型
	 * @param skinColorType
	 */
	public void setSkinColorType(SkinColorType skinColorType) {
		colorType = skinColorType;
		applyColorFilter();
	}

	/**
	 * 设置颜色
	 * 
	 * @param color
	 */
	public void setSkinColor(int color) {
		// Applies the given color as it is and leaves colorType unchanged. The next updateSkin
		// therefore replaces this color with the type's color.
		if (KGCommonApplication.isSupportProcess()) {
			setColorFilter(color);
		} else {
			setColorFilter(color);
		}
	}

	/**
	 * 是否按下后变透明
	 */
	private boolean mIsPressTrans = false;

	/**
	 * @brief 根据按钮状态应用透明度
	 */
	private void applyPressAlpha() {
		setAlpha(!(isPressed() || isSelected() || isFocused()) ? 1.0f : 0.3f);
	}

	/**
	 * @brief 按钮状态改变
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Alpha changes only while the flag is on. Turning the flag off later leaves whatever
		// alpha was last set.
		if (mIsPressTrans)
			applyPressAlpha();
	}

	/**
	 * @brief 设置是否按下后变透明
	 * @param mIsPressTrans
	 */
	public void setIsPressTrans(boolean mIsPressTrans) {
		this.mIsPressTrans = mIsPressTrans;
	}
}
