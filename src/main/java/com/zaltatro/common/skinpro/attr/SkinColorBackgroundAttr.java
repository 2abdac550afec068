/*
 * Tints a view's existing background with a SRC_ATOP filter from SkinManager. apply takes the
 * colour from the loaded skin or the app default, and reset takes it from SkinColorCache; both go
 * through tint.
 */
package com.zaltatro.common.skinpro.attr;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

/**
 * skin_color_background: tints the view's background with a skin colour.
 */
public class SkinColorBackgroundAttr extends BaseSkinAttr {

    @Override
    public void apply(View view) {
        tint(view, SkinManager.getInstance().getColor(this));
    }

    @Override
    public void reset(View view) {
        tint(view, SkinColorCache.getInstance().resolveColor(this));
    }

    private void tint(View view, int color) {
        Drawable background = view.getBackground();
        // A view with no background, or an attribute whose type is not color, is left untouched,
        // and the drawable itself is never replaced.
        if (background != null && "color".equals(type)) {
            background.setColorFilter(SkinManager.getInstance().getColorFilter(color));
        }
    }
}
