/*
 * Static helpers that read font metrics from a Paint, and others that copy an array without its
 * last entries. Every metric method calls getFontMetrics afresh. Android gives ascent and top as
 * negative values above the baseline, and only getAscent negates its value.
 */
package com.zaltatro.framework.lyric2.render.util;

import android.graphics.Paint;

/**
 * 画笔字体的度量，以及排版数组的裁剪
 */
public class TextMetrics {

	/** 基线以上的高度（正值） */
	public static float getAscent(Paint paint) {
		return -paint.getFontMetrics().ascent;
	}

	public static float getDescent(Paint paint) {
		return paint.getFontMetrics().descent;
	}

	/** 字形顶部相对基线的位置（负值） */
	public static float getTopEdge(Paint paint) {
		return paint.getFontMetrics().top;
	}

	public static float getBottomEdge(Paint paint) {
		return paint.getFontMetrics().bottom;
	}

	/** 从行顶到基线的距离之外的部分：绘制时 y 减去它得到基线 */
	public static float getBaseline(Paint paint) {
		// Returns the same value as getDescent.
		return paint.getFontMetrics().descent;
	}

	public static float measureFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so an ascent of -30 with a descent of 8 gives a height of 38.
		return fm.descent - fm.ascent;
	}

	public static float getTextHeight(Paint paint) {
		return measureFontHeight(paint);
	}

	/** 去掉末尾 trimLen 行 */
	public static String[][] trimStringRows(String[][] rows, int trimLen) {
		// Math.max keeps the length at zero when trimLen exceeds the row count, so 3 rows trimmed
		// by 5 give an empty array rather than a negative-size exception. The inner arrays are
		// shared with the input, not cloned.
		String[][] result = new String[Math.max(0, rows.length - trimLen)][];
		System.arraycopy(rows, 0, result, 0, result.length);
		return result;
	}

	public static long[] trimLongs(long[] values, int trimLen) {
		long[] result = new long[Math.max(0, values.length - trimLen)];
		System.arraycopy(values, 0, result, 0, result.length);
		return result;
	}

	public static long[][] trimLongRows(long[][] rows, int trimLen) {
		long[][] result = new long[Math.max(0, rows.length - trimLen)][];
		System.arraycopy(rows, 0, result, 0, result.length);
		return result;
	}
}
