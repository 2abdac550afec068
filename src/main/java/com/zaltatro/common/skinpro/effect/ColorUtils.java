/*
 * Builds a color int that keeps the red, green and blue channels of a given color and replaces its
 * alpha with one scaled from a 0 to 1 fraction.
 */
package com.zaltatro.common.skinpro.effect;

import android.graphics.Color;

/**
 * 颜色工具类
 */
public class ColorUtils {

    /**
     * 根据目标颜色和alpha创建渲染颜色
     * 
     * @param alpha
     *            0--1.0f
     */
    public static int withAlpha(int targetColor, float alpha) {
        // Scales the fraction to 0 to 255 and truncates it, so 1.0f gives 255 and 0.14f gives 35.
        // The % 256 wraps values past 255, so 1.2f gives 306 % 256 = 50.
        int finalAlpha = (int) (255.0f * alpha) % 256;

        int red = Color.red(targetColor);
        int green = Color.green(targetColor);
        int blue = Color.blue(targetColor);

        return Color.argb(finalAlpha, red, green, blue);
    }
}
