/*
 * Shows the image view's drawable in full color when an account is bound and in grayscale
 * otherwise. setBind stores the flag and runs updateSkin, which re-applies a saturation filter to
 * a mutated copy of the current drawable. drawableStateChanged applies it again on every state
 * change, so the look survives presses and focus changes. The bound flag starts false, so the view
 * shows gray until setBind(true) is called.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinAccountInverseImageView extends ImageView implements SkinWidget {
	/**是否已绑定帐号**/
    private boolean bound;
    private ColorFilter colorFilter;

    private void initColorFilter() {
    	int color = Color.parseColor("#bcbcbc");
    	colorFilter = SkinManager.getInstance().getColorFilter(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyGrayscale();
    }
    
    private void applyGrayscale() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // mutate gives this view its own drawable state, so the filter does not spread to
            // other views that share the same drawable resource.
            drawable = drawable.mutate();
            if (bound) {
                ColorMatrix cm = new ColorMatrix();
                // Saturation 1 is the identity matrix and leaves the colors unchanged.
                cm.setSaturation(1);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                drawable.setColorFilter(filter);
            }else{
            	ColorMatrix cm = new ColorMatrix();
                // Saturation 0 reduces every pixel to its luminance, which gives grayscale.
                cm.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                drawable.setColorFilter(filter);
            }
        }
    }
    
    public SkinAccountInverseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SkinAccountInverseImageView(Context context) {
        super(context);
    }
    
    public SkinAccountInverseImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void updateSkin() {
    	initColorFilter();
        applyGrayscale();
    }
    
    public void setBind(boolean bind) {
        this.bound = bind;
        updateSkin(); // 直接调用此方法
    }
}
