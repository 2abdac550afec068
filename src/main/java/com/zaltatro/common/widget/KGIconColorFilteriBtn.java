/*
 * An ImageButton tinted with a color filter that the skin manager builds from the white 80-alpha
 * color resource. The filter is built and applied during construction, and is rebuilt and
 * reapplied on each updateSkin call.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 指定颜色滤镜的ImageButton 
 */
public class KGIconColorFilteriBtn extends ImageButton{
	
	private ColorFilter mNormalColorFilter = null;
	
	public KGIconColorFilteriBtn(Context context) {
		// The one- and two-argument constructors chain to the three-argument one, so every
		// instance gets its filter when it is created.
		this(context, null);
	}

	public KGIconColorFilteriBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGIconColorFilteriBtn(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		updateSkin();
	}
	
	private void refershData(){
		int color = getResources().getColor(AppResources.ColorIds.white_80alpha);
		mNormalColorFilter = SkinManager.getInstance().getColorFilter(color);
	}

	public void updateSkin(){
		refershData();
		setColorFilter(mNormalColorFilter);
	}

}
