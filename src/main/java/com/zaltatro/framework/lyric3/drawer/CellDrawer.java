package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画一行歌词里已唱部分的进度
 */
public interface CellDrawer {

	/**
	 * @param text 这一行已按未唱颜色画在 (x, y - baselineOffset) 的文字
	 * @param endX 已唱到的横坐标
	 * @param height 行高
	 */
	void drawProgress(Canvas canvas, Paint paint, String text, float baselineOffset, float x, float y, float endX,
			float height, int playedColor);
}
