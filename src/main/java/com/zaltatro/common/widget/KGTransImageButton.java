/*
 * Image button that fades to 0.3 alpha while pressed, focused or selected and returns to full
 * alpha otherwise, unless isCanAlpha turns the effect off.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class KGTransImageButton extends ImageButton {
	
	public boolean isCanAlpha = true;
	

	public KGTransImageButton(Context context) {
		super(context);
	}

	public KGTransImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGTransImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCanAlpha(boolean isCanAlpha) {
		this.isCanAlpha = isCanAlpha;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The check runs on each drawable-state change, so clearing the flag leaves the last alpha
		// in place rather than restoring 1.
		if (isCanAlpha)
			setAlpha(isPressed() || isFocused() || isSelected() ? 0.3F : 1F);
	}

}
