/*
 * A lyric view built on KtvBaseLyricView that adds access to the text colour, the glyph shadow,
 * the cell margin, a row limit and a layout width. The drawing and the layout stay in the base
 * class, and these methods mostly pass values on to its fields and setters.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.KtvBaseLyricView;

/**
 * 带阴影、可限定行数的歌词视图（锁屏等处使用），绘制由 lyric3 完成
 */
public class NewLyricView extends KtvBaseLyricView {

	/** 排版用的可用宽度，0 为未知 */
	protected int mSurWidth;
	/**
	 * A local copy of the limit that setMaxRows hands to setMaxRow, so that getMaxRows can return
	 * it.
	 */
	private int maxRows;

	public NewLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFrontColor(int color) {
		setPlayFrontColor(color);
	}

	public void setShadowColor(int color) {
		// A blur radius of 2 with no x or y offset puts a halo of the given colour around every
		// glyph drawn with textPaint. The invalidate() call asks for a redraw so that the change
		// shows.
		textPaint.setShadowLayer(2f, 0f, 0f, color);
		invalidate();
	}

	public void setCellMargin(int cellMargin) {
		super.setCellMargin((float) cellMargin);
	}

	public float getCellRowMargin() {
		return rowMargin;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
		setMaxRow(maxRows);
	}

	public int getMaxRows() {
		return maxRows;
	}

	/** 歌词的行数 */
	public int getRowCount() {
		// Counts the entries of the inherited cellViews collection.
		return cellViews.size();
	}

	public Paint getmPaint() {
		return textPaint;
	}

	public int getSurWidth() {
		return mSurWidth;
	}

	public void setSurWidth(int surWidth) {
		this.mSurWidth = surWidth;
	}
}
