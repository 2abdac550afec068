/*
 * A Button that dims itself to 30% alpha while pressed, focused or selected and returns to full
 * opacity otherwise. enableSetAlpha can turn this off and set a fixed alpha.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class KGTransButton extends Button {
	    
	public boolean isSetAlpha = true;
	    
	public KGTransButton(Context context) {
		super(context);
	}
	    
	public KGTransButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	    
	public KGTransButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override      
	 protected void drawableStateChanged() {           
		super.drawableStateChanged();        
	
		// When false, state changes leave the alpha at whatever enableSetAlpha last set.
		if (isSetAlpha) {
			final boolean pressed = isPressed() || isFocused() || isSelected();
			
			if (pressed) {
				setAlpha(0.3F);
	        } else {
	        	setAlpha(1.0F);
	        }
		}   
	}  
	
	/**
	 * Sets the flag and applies the alpha at once. While the flag is true, the next state change
	 * overrides this alpha with 0.3 or 1.0.
	 */
	public void enableSetAlpha(boolean isSetAlpha, float alphaValue) {
	    this.isSetAlpha = isSetAlpha;
	    this.setAlpha(alphaValue);
	}
}
