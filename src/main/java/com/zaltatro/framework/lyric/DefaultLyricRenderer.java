/*
 * Holds a Paint set up for anti-aliased normal-style text, the row height taken from its font
 * metrics, a content width and the current LyricData for a lyric view. The constructor creates the
 * pen and runs initPaint, which fixes textHeight, leading and rowHeight from the text size in
 * effect at that moment. The data reference can be swapped, rewound to its first row or dropped.
 */
package com.zaltatro.framework.lyric;

import android.graphics.Paint;
import android.graphics.Typeface;

public class DefaultLyricRenderer implements LyricRenderer {

    protected float contentWidth;
    protected float textSize;

    Paint pen;
    LyricData lyricData;
    float rowHeight;
    float textHeight;
    float leading;

    String placeholderText = "示例播放器，传播好旋律";

    public DefaultLyricRenderer() {
        pen = new Paint();
        initPaint();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public float getContentWidth() {
        return contentWidth;
    }

    @Override
    public Paint getPen() {
        return pen;
    }

    @Override
    public void setLyricData(LyricData data) {
        // The assignment is made under the shared LyricLock.LOCK so it does not interleave with
        // other code holding that lock.
        synchronized (LyricLock.LOCK) {
            lyricData = data;
        }
    }

    @Override
    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public float getRowHeight() {
        return rowHeight;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void seekToStart() {
        if (lyricData != null) {
            lyricData.setRowIndex(0);
        }
    }

    @Override
    public void releaseLyricData() {
        lyricData = null;
    }

    public void setContentWidth(float contentWidth) {
        this.contentWidth = contentWidth;
    }

    protected void initPaint() {
        pen.setAntiAlias(true);
        pen.setStrokeWidth(0);
        pen.setStrokeCap(Paint.Cap.ROUND);
        pen.setTextSize(textSize);
        pen.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        textHeight = measureTextHeight(pen);
        leading = measureLeading(pen);

        // rowHeight is text height plus leading: ascent -28 and descent 7 give 35, and leading 2
        // makes 37. If textSize changes later, initPaint must run again for these values to
        // follow.
        rowHeight = textHeight + leading;
    }

    private float measureTextHeight(Paint mTextPaint) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float measureLeading(Paint mTextPaint) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.leading;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }
}
