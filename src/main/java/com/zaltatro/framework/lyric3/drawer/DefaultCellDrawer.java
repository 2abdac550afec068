/*
 * Draws the sung part of a line by redrawing its text in the sung colour, clipped from x to endX.
 */
package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 把文字从 x 到 endX 的部分用已唱颜色再画一遍
 */
public class DefaultCellDrawer implements CellDrawer {

	@Override
	public void drawProgress(Canvas canvas, Paint paint, String text, float baselineOffset, float x, float y,
			float endX, float height, int playedColor) {
		// Returns when nothing is sung yet or the range has no width.
		if (endX <= x) {
			return;
		}
		int color = paint.getColor();
		canvas.save();
		// The clip reaches height above and below y so that whole glyphs fit, and only the
		// horizontal bounds limit the drawing.
		canvas.clipRect(x, y - height, endX, y + height);
		paint.setColor(playedColor);
		canvas.drawText(text, x, y - baselineOffset, paint);
		canvas.restore();
		// Restores the colour so the caller's paint comes back unchanged.
		paint.setColor(color);
	}
}
