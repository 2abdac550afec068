/*
 * Tints an ImageView's image, not its background, with a SRC_ATOP filter. apply uses the current
 * skin's colour and reset uses the one SkinColorCache resolves.
 */
package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

/**
 * skin_color_src: tints an ImageView's image with a skin colour.
 */
public class SkinColorSrcAttr extends BaseSkinAttr {

    @Override
    public void apply(View view) {
        tint(view, SkinManager.getInstance().getColor(this));
    }

    @Override
    public void reset(View view) {
        tint(view, SkinColorCache.getInstance().resolveColor(this));
    }

    private void tint(View view, int color) {
        // Other views and non-color types are ignored, and the new filter replaces any filter
        // already set on the ImageView.
        if (view instanceof ImageView && "color".equals(type)) {
            ((ImageView) view).setColorFilter(SkinManager.getInstance().getColorFilter(color));
        }
    }
}
