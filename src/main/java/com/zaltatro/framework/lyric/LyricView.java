/*
 * Base lyric view that maps its own settings fields onto the drawing view it extends. Subclasses
 * assign the protected fields and then call initView, which pushes text size, row margin, padding,
 * colors and the row limit into the parent. Changing a field afterwards has no effect until the
 * matching setter or initView runs again. onDraw shifts the parent's drawing up by half the font
 * descent and can overlay a horizontal line at mid-height.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric2.render.util.TextMetrics;
import com.zaltatro.framework.lyric3.EventLyricView;

/**
 * 播放器各处歌词视图（桌面、锁屏、全屏、滑动）的共同基础：子类在构造时设好颜色、字号、边距等字段，
 * 再调用 initView() 让它们生效；绘制和按时间滚动由 lyric3 的视图完成。
 */
public class LyricView extends EventLyricView {

	/** 正在唱的字的颜色 */
	protected int frontColor = 0xFFFCFF15;
	/** 其余文字的颜色 */
	protected int backgroundColor = 0xFFFFFFFF;
	/**
	 * Stored as floats but truncated to int when initView applies them as padding.
	 */
	protected float leftPadding;
	protected float rightPadding;
	/** 双语歌词的显示方式（1 为默认的双语区域） */
	protected int translationMode = 1;
	/** 最多显示的行数，0 为不限 */
	protected int maxRows;
	/** 全屏时显示的行数 */
	protected int lyricRowSize = 7;

	private boolean highLight = true;
	private boolean autoGrow;
	private boolean showMiddleLine;
	private final Paint middleLinePaint = new Paint();

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 让子类设好的字段生效 */
	protected void initView() {
		// The text size must be set before the font height is measured, because the height is read
		// from the same paint.
		textPaint.setTextSize(textSize);
		fontHeight = TextMetrics.measureFontHeight(textPaint);
		setRowMargin(rowMargin);
		setPadding((int) leftPadding, getPaddingTop(), (int) rightPadding, getPaddingBottom());
		applyRowColors();
		setMaxRows(maxRows);
	}

	private void applyRowColors() {
		// With highlighting off, the row being sung also uses backgroundColor. Played and unplayed
		// rows always use backgroundColor.
		setPlayFrontColor(highLight ? frontColor : backgroundColor);
		setNotPlayColor(backgroundColor);
		setPlayedColor(backgroundColor);
	}

	/** 关掉时正在唱的行不另用颜色 */
	public void setHightLight(boolean highLight) {
		this.highLight = highLight;
		applyRowColors();
	}

	/** 打开时视图高度随行数增长，最多 maxRows 行 */
	public void setAutoGrow(boolean autoGrow) {
		this.autoGrow = autoGrow;
		// When growth is off, -1 is passed instead of the row limit. When it is on, the cap
		// follows maxRows.
		setMaxCellLine(autoGrow ? maxRows : -1);
		requestLayout();
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
		setMaxRow(maxRows);
		// The cell-line cap is updated only while autoGrow is on, keeping it in step with
		// setAutoGrow.
		if (autoGrow) {
			setMaxCellLine(maxRows);
			requestLayout();
		}
	}

	public void setShowMiddleLine(boolean show) {
		this.showMiddleLine = show;
		invalidate();
	}

	/**
	 * There is no invalidate here, so a new color appears on the next redraw.
	 */
	public void setMiddleLineColor(int color) {
		middleLinePaint.setColor(color);
	}

	/** 文字相对行的竖直偏移 */
	protected float getPaintOffset(Paint paint) {
		// For example, a descent of 8 px shifts the text up by 4 px.
		return paint.getFontMetrics().descent / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float offset = getPaintOffset(textPaint);
		// save and restore confine the shift to the parent's drawing, so the middle line below
		// uses unshifted coordinates.
		canvas.save();
		canvas.translate(0, -offset);
		super.onDraw(canvas);
		canvas.restore();
		if (showMiddleLine) {
			canvas.drawLine(getPaddingLeft(), getHeight() / 2f, getWidth() - getPaddingRight(), getHeight() / 2f,
					middleLinePaint);
		}
	}
}
