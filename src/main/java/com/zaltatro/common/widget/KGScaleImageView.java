/*
 * An ImageView whose height is its width times a scale factor. The scale comes from the fit_scale
 * XML attribute and defaults to 1.0, which gives a square. Only the XML-inflation constructor
 * exists.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;

/**
 * 宽高按照比例缩放的ImageView
 */
public class KGScaleImageView extends ImageView {

    private float mScale;

    public KGScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.KGScaleImageView);

        // Example: a scale of 0.5 on a 400 px wide view gives a height of exactly 200 px.
        mScale = a.getFloat(
                AppResources.Styleable.KGScaleImageView_fit_scale, 1.0f);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The width spec passes through unchanged. The height is forced to EXACTLY, so the
        // parent's height limit is ignored.
        int width_Measure = MeasureSpec.makeMeasureSpec(
                (int) (width * mScale), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, width_Measure);
    }
}
