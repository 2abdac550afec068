/*
 * Image button whose background is one fixed drawable resource, set in every constructor. It
 * doesn't implement SkinWidget, so skin updates never reach it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.AppResources;

/**
 * 发现页播放器按钮
 * 
 */
public class SkinPlayerIconBtn extends ImageButton {

	public SkinPlayerIconBtn(Context context) {
		super(context);
		setupBackground();
	}

	public SkinPlayerIconBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBackground();
	}

	public SkinPlayerIconBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupBackground();
	}
	
	/**
	 * 设置通用bg图片
	 */
	private void setupBackground(){
		// Runs after super, so it replaces any background set from XML attributes.
		setBackgroundDrawable(this.getResources().getDrawable(
				AppResources.DrawableIds.discovery_palyer_btn_background));
	}

}
