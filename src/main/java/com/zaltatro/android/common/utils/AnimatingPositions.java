/*
 * Reports whether a non-negative list position matches either of two stored slots, both -1 by
 * default.
 */
package com.zaltatro.android.common.utils;

public class AnimatingPositions {
    private static final int[] animatingPositions = {-1, -1};

    public static boolean isAnimating(int curPosition) {
        if (curPosition < 0)
            return false;
        if (animatingPositions[0] == curPosition || animatingPositions[1] == curPosition)
            return true;
        return false;
    }
}
