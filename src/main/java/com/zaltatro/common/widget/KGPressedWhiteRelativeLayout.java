/*
 * Changes the colouring of the icons in its direct children when the layout's pressed state
 * changes. While pressed, the colour filter is cleared from each ImageButton and from each
 * TextView's compound drawables, so they show their own colours. While not pressed, every one of
 * them gets the skin filter from SkinColorHelper. Only direct children are visited. Other view
 * types are left alone.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinColorHelper;

public class KGPressedWhiteRelativeLayout extends RelativeLayout {

	public KGPressedWhiteRelativeLayout(Context context) {
		super(context);
	}
	
	public KGPressedWhiteRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KGPressedWhiteRelativeLayout(Context context , AttributeSet attrs){
        super(context, attrs);
    }
	/**
	 * Runs after every drawable-state change, so the filters follow the layout's state, including
	 * the first change after the view is inflated.
	 */
	private void changeDrableState() {
        final boolean pressed = isPressed();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof ImageButton) {
                ImageButton button = (ImageButton) getChildAt(i);
                if (pressed) 
                    // if pressed, clear any color filter
                    button.setColorFilter(null);
                else // otherwise, return to our normal color
                    button.setColorFilter(SkinColorHelper.getColorFilter());
            }
            else if(getChildAt(i) instanceof TextView){
                TextView textview = (TextView) getChildAt(i);
                // The array holds the left, top, right and bottom drawables. Missing slots are
                // null and are skipped.
                Drawable[] drawables = textview.getCompoundDrawables();
                if(pressed){
                    if(drawables != null){
                        for(int j = 0 ; j < drawables.length ; j++){ 
                            if(drawables[j] != null) { 
                                drawables[j].setColorFilter(null);
                            } 
                        }
                    }
                }
                else{
                    if(drawables != null){
                        for(int j = 0 ; j < drawables.length ; j++){ 
                            if(drawables[j] != null) {                  
                                drawables[j].setColorFilter(SkinColorHelper.getColorFilter());
                            } 
                        }
                        
                    }
                }
            }
        }
        
       
    }

	 @Override 
	 protected void drawableStateChanged() {
	        super.drawableStateChanged();
	        changeDrableState();
	    }
}
