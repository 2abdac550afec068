/*
 * Zooms, fades and slides pages toward the centre as they move off-centre. Pages beyond one page
 * width are hidden.
 */
package com.zaltatro.common.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ZoomOutTransformer implements MenuCard.PageTransformer {
    private static float minAlpha = 0.5f;

    private static float minScale = 0.7f;

    private static float minSlideScale = 0.7f;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);

        } else { // [-1,1]
            // Example at position 0.5: alpha is max(0.5, 1 - 0.25) = 0.75, slideScale is 0.85,
            // translationX is -0.15 × pageWidth, and the scale is 0.85. At position -1 the values
            // are alpha 0.5, scale 0.7 and translationX 0.3 × pageWidth.
            view.setAlpha(Math.max(minAlpha,
                    1 - Math.abs(position * (1 - minAlpha))));

            float slideScale = Math.max(minSlideScale,
                    1 - Math.abs(position * (1 - minSlideScale)));
            if (position <= 0) {
                view.setTranslationX(pageWidth * (1 - slideScale));
            } else {
                view.setTranslationX(-pageWidth * (1 - slideScale));
            }

            float scale = Math.max(minScale,
                    1 - Math.abs(position * (1 - minScale)));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
