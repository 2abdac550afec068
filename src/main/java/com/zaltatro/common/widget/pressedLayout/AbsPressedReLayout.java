/*
 * Base RelativeLayout that calls changeDrawableState on each drawable state change as long as
 * enable is true; its own hooks do nothing, so subclasses supply the look.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 对RelativeLayout的封装，控件状态变化时交由子类刷新外观
 *
 */

public class AbsPressedReLayout extends RelativeLayout implements IPressedBGTrans{
	
	/**
	 * Defaults to true; this class's setEnable leaves it unchanged, so only subclasses overriding
	 * setEnable, or direct assignment, switch the restyling off.
	 */
	public boolean enable = true;
	
	public AbsPressedReLayout(Context context) {
		super(context);
	}
	
	public AbsPressedReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public AbsPressedReLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if(enable){
			changeDrawableState();
		}
	}
	
	@Override
	public void setEnable(boolean enable){
		
	}
	
	/**
	 * 控件状态变化时调用，由子类实现
	 */
	@Override
	public void changeDrawableState(){
		
	}

	@Override
	public void changeDrawableState(ViewGroup mBottomMenuLayout) {
		
	}

}
