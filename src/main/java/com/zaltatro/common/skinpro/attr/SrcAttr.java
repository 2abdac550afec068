/*
 * Replaces an ImageView's drawable with the skin's drawable of the attribute's name, or with the
 * app's resId when the skin lacks it.
 */
package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 图片
 */
public class SrcAttr extends BaseSkinAttr {

    @Override
    public void apply(View view) {
        if (view instanceof ImageView && "drawable".equals(type)) {
            ((ImageView) view).setImageDrawable(SkinManager.getInstance().getDrawable(this));
        }
    }

    /**
     * Left empty, so reset keeps whatever image apply last set.
     */
    @Override
    public void reset(View view) {
    }
}
