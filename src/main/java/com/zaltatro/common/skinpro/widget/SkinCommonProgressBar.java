/*
 * Gives a progress bar a progress layer tinted with the skin's COMMON_WIDGET color. If the bar
 * already has a layered drawable with both a progress and a secondary progress layer, the progress
 * layer is filtered in place. Otherwise a new two-layer drawable is built. The constructors and
 * updateSkin run the same path. A drawable built here has both layers, so later calls filter its
 * progress layer instead of building again.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonProgressBar extends ProgressBar implements SkinWidget {

    public SkinCommonProgressBar(Context context) {
        super(context);
        applyProgressDrawable();
    }

    public SkinCommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyProgressDrawable();
    }

    public SkinCommonProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyProgressDrawable();
    }

    private void applyProgressDrawable() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    /**
     * Expects any existing progress drawable to be a LayerDrawable; any other type throws
     * ClassCastException at the cast. A missing drawable, or one lacking either the progress or
     * the secondaryProgress layer, falls back to createProgressDrawable. When both layers exist,
     * the same LayerDrawable is returned, so setProgressDrawable receives the drawable the bar
     * already holds.
     */
    public Drawable getProgressBarBgDrawable() {
        LayerDrawable progressDrawable = (LayerDrawable) this.getProgressDrawable();
        Drawable result = progressDrawable;
        if (result == null) {
            result = createProgressDrawable();
        } else {
            // 获取browsingDrawable
            Drawable browsingDrawable =
                    progressDrawable.findDrawableByLayerId(android.R.id.progress);
            if (browsingDrawable == null) {
                result = createProgressDrawable();
            } else {
                // 获取downloadingDrawable
                Drawable downloadingDrawable =
                        progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
                if (downloadingDrawable == null) {
                    result = createProgressDrawable();
                } else {
                    int normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
                    ColorFilter colorFilter = SkinManager.getInstance().getColorFilter(normalColor);
                    browsingDrawable.setColorFilter(colorFilter);
                    // The filter is already set on browsingDrawable above. This call replaces the
                    // layer whose id is 0, if there is one.
                    progressDrawable.setDrawableByLayerId(0, browsingDrawable);
                }
            }
        }
        return result;
    }

    private Drawable createProgressDrawable() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#4d000000"));
        ClipDrawable bg = new ClipDrawable(background, 3, ClipDrawable.HORIZONTAL);

        GradientDrawable progress = new GradientDrawable();
        progress.setColor(SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        ClipDrawable pb = new ClipDrawable(progress, 3, ClipDrawable.HORIZONTAL);

        // Layers are drawn in array order, so the fixed-color bg is drawn over pb. The ids let
        // ProgressBar clip pb by progress and bg by secondary progress.
        LayerDrawable result = new LayerDrawable(new Drawable[]{pb, bg});
        result.setId(0, android.R.id.progress);
        result.setId(1, android.R.id.secondaryProgress);
        return result;
    }

    @Override
    public void updateSkin() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

}
