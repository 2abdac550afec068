/*
 * Image view that clips its drawing to a rounded rectangle: the clip path is rebuilt to the view's
 * bounds whenever its size changes, and each draw applies that clip before the parent class paints
 * the image.
 */
package com.zaltatro.android.cpm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DimenUtils;

/**
 * Description:通用cpm图片样式 由KGImageView扩展 增加圆角处理
 */
public class FxCommonCPMBannerImageView extends KGImageView {

    private int cornerRadius = DimenUtils.dp2px(getContext(),5);
    /**
     * Radii go in (x, y) pairs for top-left, top-right, bottom-right and bottom-left, so only the
     * two top corners are rounded, by 5dp.
     */
    private float[] cornerRadii = new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0};
    private Path clipPath = new Path();

    public FxCommonCPMBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addRoundRect(
                new RectF(0, 0, w, h),
                cornerRadii,
                Path.Direction.CW);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
