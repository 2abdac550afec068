/*
 * Maps progress x to 2x² − x: 0→0, 0.25→−0.125, 1→1.
 */
package com.zaltatro.android.common.utils;

import android.view.animation.Interpolator;

class QuadraticInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float x) {
        return 2.0f*x*x - 1.0f*x ;
    }
}
