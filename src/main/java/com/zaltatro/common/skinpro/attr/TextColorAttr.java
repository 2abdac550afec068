/*
 * Applies skinned text color to TextViews and skips every other view. The color type sets one
 * color from the skin manager, while the drawable type sets a color state list so the color
 * follows view state. Reset handles only the color type and reads the color back from the color
 * cache.
 */
package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

/**
 * 文字颜色
 */
public class TextColorAttr extends BaseSkinAttr {

	public TextColorAttr() {
	}

	@Override
	public void apply(View view) {
		if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if ("color".equals(type)) {
                textView.setTextColor(SkinManager.getInstance().getColor(this));
            } else if ("drawable".equals(type)) {
                textView.setTextColor(SkinManager.getInstance().getColorStateList(this));
            }
        }
	}

	@SuppressWarnings("deprecation")
	@Override
	public void reset(View view) {
		if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if ("color".equals(type)) {
                textView.setTextColor(SkinColorCache.getInstance().resolveColor(this));
            }
        }
		
	}

}
