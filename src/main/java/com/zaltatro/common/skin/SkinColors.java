package com.zaltatro.common.skin;

import android.content.Context;

/**
 * Text colours of the current colour skin.
 */
public class SkinColors {

    /**
     * The current skin's tip (light) text colour.
     */
    @SuppressWarnings("deprecation")
    public static int getTextColor(Context context) {
        return context.getResources().getColor(SkinColorHelper.getCurrentSkin().getMinTextColor());
    }
}
