/*
 * Gives a ProgressBar a generated progress drawable: a transparent background layer plus a
 * rounded, translucent fill that is clipped from the left as progress grows. The fill colour is
 * the one set through setProgressColor, or the skin's common widget colour while the field holds
 * -1. Every constructor installs the drawable once, after the superclass constructor has finished.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

public class SkinDownloadProgressBar extends ProgressBar {
    /** 进度条颜色 */
    private int progressColor = -1; // 默认为-1，是跟随皮肤的通用按钮色，优先使用外部设置的颜色

    public SkinDownloadProgressBar(Context context) {
        super(context);

        applyProgressDrawable();
    }

    public SkinDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyProgressDrawable();
    }

    public SkinDownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyProgressDrawable();
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Only stores the colour; it takes effect the next time getProgressBarBgDrawable builds a
     * drawable, and the constructors build theirs while the field still holds -1.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    private void applyProgressDrawable() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    /**
     * 返回进度条背景drawable
     */
    public Drawable getProgressBarBgDrawable() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.TRANSPARENT);

        GradientDrawable progressDrawable = new GradientDrawable();
        if (progressColor != -1) {
            progressDrawable.setColor(progressColor); // 优先使用外部设置的进度条颜色
        } else {
            progressDrawable.setColor(SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }

        progressDrawable.setCornerRadius(AppInfoUtils.dpToPx(getContext(), 4));

        // ClipDrawable shows a share of the fill in proportion to its level, which ProgressBar
        // sets from the progress; LEFT with HORIZONTAL makes it grow from the left edge, and alpha
        // 77 of 255 keeps it translucent.
        ClipDrawable clipProgressDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clipProgressDrawable.setAlpha(77);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, clipProgressDrawable});
        // ProgressBar finds its layers by these ids, so the second layer is the one clipped to the
        // current progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

}
