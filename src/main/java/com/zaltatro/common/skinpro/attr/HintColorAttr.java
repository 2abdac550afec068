/*
 * Applies a skinned hint color to TextViews only and ignores other views. The color type sets a
 * single color from the skin manager, while the drawable type sets a color state list so the hint
 * color can change with view state. Reset restores only the color type, from the color cache.
 */
package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

public class HintColorAttr extends BaseSkinAttr
{

    @Override
    public void apply(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if ("color".equals(type)) {
                textView.setHintTextColor(SkinManager.getInstance().getColor(this));
            } else if ("drawable".equals(type)) {
                textView.setHintTextColor(SkinManager.getInstance().getColorStateList(this));
            }
        }
    }

	@SuppressWarnings("deprecation")
	@Override
    public void reset(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if ("color".equals(type)) {
                textView.setHintTextColor(SkinColorCache.getInstance().resolveColor(this));
            }
        }
    }

}
