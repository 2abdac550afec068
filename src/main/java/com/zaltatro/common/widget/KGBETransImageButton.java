/*
 * An ImageButton that tints its image with the skin manager's basic widget color, or with white
 * when skinning is turned off. It also fades to 0.3 opacity while pressed, focused or selected.
 * needSkin and isCanAlpha are public flags. setNeedSkin reapplies the tint at once, but a change
 * to isCanAlpha only shows on the next drawable state change.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 支持皮肤
 */
public class KGBETransImageButton extends ImageButton implements SkinWidget {

	public boolean needSkin = true;
	public KGBETransImageButton(Context context) {
		super(context);
	}

	public KGBETransImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGBETransImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNeedSkin(boolean needSkin) {
		this.needSkin = needSkin;
		updateSkin();
	}

	/**
	 * 是否改变透明值
	 */
	public boolean isCanAlpha = true;

	/**
	 * 图片按钮状态改变方法
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if(isCanAlpha) {
			setAlpha((!isPressed() && !isFocused()&&!isSelected()) ? 1.0F : 0.3F);
		}
	}

	@Override
	public void updateSkin() {
		if (needSkin) {
			// The constructors never call updateSkin, so the tint is first applied when
			// setNeedSkin or another caller invokes it.
			setColorFilter(SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET));
		} else {
			setColorFilter(Color.WHITE);
		}
	}

}
