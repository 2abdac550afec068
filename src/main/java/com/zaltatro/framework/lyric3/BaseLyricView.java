/*
 * A scrolling Android view that draws time-synced lyrics as a vertical stack of LyricRowCell
 * objects, tinting the playing row and optionally enlarging it with a short zoom animation.
 * setLyricData turns LyricData into one cell per row in rebuildCells, but cell positions are only
 * assigned once the view has been laid out, so onLayout lays out any cells built before the first
 * layout. Playback time arrives through onTimeUpdate, which finds the playing index, invalidates
 * and may start a Scroller animation that computeScroll advances frame by frame. onDraw then
 * chooses the visible index range from scrollY, startOffsetY and playIndex and draws each cell,
 * applying the scale matrix and fade alpha. Scroll state (scrolling, userTouching, userDragging,
 * freezeLayout, lockUpdate) decides whether drawing snaps to the playing row or follows the
 * current scroll position.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricRenderer;
import com.zaltatro.framework.lyric.data.language.LanguageType;
import com.zaltatro.framework.lyric2.LyricViewListener;
import com.zaltatro.framework.lyric2.render.util.TextMetrics;
import com.zaltatro.framework.lyric3.cell.LyricRowCell;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.drawer.DefaultCellDrawer;
import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

import java.util.ArrayList;
import java.util.List;

public class BaseLyricView extends View implements LyricRenderer, LyricViewListener {

	/**
	 * Message codes handled by the handler built in initialize: the first clears lockUpdate, the
	 * second restarts the zoom animation for the cell index stored under "cellIndex", and the
	 * third clears freezeLayout.
	 */
	public final int MSG_UNLOCK_SCROLL = 291;
	public final int MSG_START_FLING = 292;
	public final int MSG_UNLOCK_FREEZE = 293;
	/**
	 * SCROLL_DURATION is both the Scroller duration in ms and the minimum cell duration for
	 * onCellEnter to scroll; SHORT_SCROLL_DURATION replaces it in fast-scroll mode, and
	 * PLAY_ANIM_DURATION is the zoom-in time of the playing row.
	 */
	public final int SCROLL_DURATION = 500;
	public final int SHORT_SCROLL_DURATION = 60;
	public final int PLAY_ANIM_DURATION = 300;
	public final String DEFAULT_LYRIC_TEXT = "示例,传播好音乐";
	protected Handler handler;
	protected CellDrawer cellRenderer;
	protected Paint linePaint;
	protected TextPaint textPaint;
	protected String defaultMessage;
	protected int playingcolor;
	protected int unPlayingColor;
	protected int playedColor;
	protected int highLightPlayColor;
	protected int gravity;
	protected Scroller scroller;
	/**
	 * Cells keyed by row index 0..n-1; SparseArray.get returns null for missing keys, which is why
	 * the drawing loop tolerates indices beyond the last row.
	 */
	protected SparseArray<LyricRowCell> cellViews;
	protected LyricData lyricData;
	protected Matrix transformMatrix;
	protected long currentTime;
	protected boolean hasLyric;
	protected boolean scrolling;
	protected boolean freezeLayout;
	protected boolean userTouching;
	protected boolean userDragging;
	protected boolean playCellBig;
	protected boolean needRender;
	protected boolean needScrollAnimation;
	protected boolean fastScroll;
	protected boolean lockUpdate;
	protected boolean showPlayedColor;
	protected boolean fadeMode;
	protected boolean showHighLightPlayColor;
	protected float fontHeight;
	/**
	 * Content-space scroll offset in px; a cell whose content top is p is drawn at screen y =
	 * startOffsetY + p - scrollY.
	 */
	protected float scrollY;
	protected float textSize;
	/**
	 * Screen y at which the anchor (normally playing) row is placed, recomputed from
	 * startOffsetMode by updateStartPosition.
	 */
	protected float startOffsetY;
	/**
	 * Row found by findCurrentIndex for the latest time; it can be -1, so readers clamp it to 0
	 * where an index is required.
	 */
	protected int playIndex;
	/**
	 * Row currently being scaled up; set to -1 by setPlayingCell when playCellBig is off.
	 */
	protected int animatingIndex;
	protected int selectedIndex;
	/**
	 * Inclusive row limits for drawing; the pair only takes effect when neither is -1.
	 */
	protected int cutStartIndex;
	protected int cutEndIndex;
	/**
	 * Inclusive range of rows drawn in the current frame, recomputed on every drawLyricView call.
	 */
	protected int firstDrawIndex;
	protected int lastDrawIndex;
	protected int focusIndex;
	protected int anchorIndex;
	protected StartOffsetMode startOffsetMode;
	protected float customStartOffset;

	public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public BaseLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// 线条
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#ff2312"));
		// 画笔
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.WHITE);
		// 当前播放字颜色
		playingcolor = Color.parseColor("#ff2312");
		// 未播放字颜色
		unPlayingColor = Color.parseColor("#23ddee");
		// 已播放字颜色
		playedColor = Color.parseColor("#e3eedd");
		scrolling = false;
		userTouching = false;
		hasLyric = false;
		fastScroll = false;
		playCellBig = true;
		needRender = true;
		showPlayedColor = false;
		lockUpdate = false;
		needScrollAnimation = true;
		showHighLightPlayColor = false;
		freezeLayout = false;
		fadeMode = true;
		textSize = 42;
		defaultMessage = DEFAULT_LYRIC_TEXT;
		selectedIndex = -1;
		animatingIndex = 0;
		cutStartIndex = -1;
		cutEndIndex = -1;
		maxRowCount = -1;
		maxCellLine = -1;
		firstCellIndex = -1;
		lastCellIndex = -1;
		cutStartTime = -1L;
		cutEndTime = -1L;
		gravity = Gravity.CENTER;
		textPaint.setTextSize(textSize);
		fontHeight = TextMetrics.measureFontHeight(textPaint);
		cellViews = new SparseArray<LyricRowCell>();
		interpolator = new DecelerateInterpolator();
		scroller = new Scroller(getContext(), interpolator, false);
		cellRenderer = new DefaultCellDrawer();
		transformMatrix = new Matrix();
		startOffsetMode = StartOffsetMode.SECOND;
		// If the display lookup throws, width falls back to 480 and screenHeight stays 0;
		// screenWidth is only used when padding exceeds the view width.
		try {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			screenWidth = 480;
		}

		// A no-argument Handler binds to the constructing thread's Looper, so these state changes
		// run on the UI thread that created the view.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_UNLOCK_SCROLL:
					lockUpdate = false;
					break;
				case MSG_START_FLING: {
					Bundle data = msg.getData();
					int index = data.getInt("cellIndex");
					// smooth=true stamps the current drawing time, so the fling target row grows
					// from normal size over PLAY_ANIM_DURATION.
					setPlayingCell(index, true, false, "startFling");
					break;
				}
				case MSG_UNLOCK_FREEZE: {
					freezeLayout = false;
					break;
				}
				default:
					break;
				}

			};
		};
	}

	protected boolean needsScrollAnimation() {
		return this.needScrollAnimation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// clearLyric nulls lyricData but leaves cellViews filled, so this check on lyricData is
		// what brings the placeholder back.
		if ((this.lyricData == null) || (this.cellViews.size() <= 0)) {
			drawDefaultText(canvas);
		} else {
			drawLyricView(canvas);
		}
	}

	protected void drawDefaultText(Canvas canvas) {
		// The centre alignment set here persists in the shared paint; drawCells sets LEFT again
		// before drawing rows.
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
		if (fontMetrics == null)
			return;

		// Subtracting (ascent + descent) / 2 centres the glyphs vertically: with ascent -40 and
		// descent 10 the baseline lands 15 px below the view's centre.
		canvas.drawText(this.defaultMessage, getWidth() / 2, getHeight() / 2
				- (fontMetrics.ascent + fontMetrics.descent) / 2,
				this.textPaint);
	}

	protected void drawLyricView(Canvas canvas) {
		// When nothing is moving, the view snaps: the start offset is recomputed, the range is
		// built around playIndex and scrollY is set to the playing row's top.
		if (!this.scrolling && !this.userDragging && !this.freezeLayout) {
			updateStartPosition();
			this.firstDrawIndex = computeFirstVisibleIndex(this.playIndex);
			this.lastDrawIndex = computeLastVisibleIndex(this.playIndex);
			scrollToCurrent();
		}

		if (!this.userTouching && !this.freezeLayout) {
			// Skipped while the finger is down so the zoomed row does not jump to the playing row
			// during a touch.
			focusPlayCell();// 放大时才有
		}

		if (this.userDragging || this.scrolling || this.freezeLayout) {
			// While scrolling, dragging or frozen, the range is built around whichever row
			// currently lies under the start offset line instead of the playing row.
			int i = getIndexAtY(0, this.startOffsetY);
			this.firstDrawIndex = computeFirstVisibleIndex(i);
			this.lastDrawIndex = computeLastVisibleIndex(i);
			this.anchorIndex = i;
		}

		clampVisibleRange();// 显示范围 设置
		drawCells(canvas);// 画所有歌词
	}

	/**
	 * 显示范围 设置
	 */
	private void clampVisibleRange() {
		// Cut limits apply only when both are set; afterwards a maxRowCount other than -1
		// overrides the bottom limit, e.g. playIndex 4 with maxRowCount 3 draws up to row 6, even
		// past a cut end or the last row.
		if ((this.cutEndIndex != -1) && (this.cutStartIndex != -1)) {
			if (this.firstDrawIndex < this.cutStartIndex)
				this.firstDrawIndex = this.cutStartIndex;
			if (this.lastDrawIndex > this.cutEndIndex) {
				this.lastDrawIndex = this.cutEndIndex;
			}
		}

		if (this.maxRowCount != -1)
			this.lastDrawIndex = (this.playIndex + this.maxRowCount - 1);
	}

	/**
	 * 放大时才有
	 */
	private void focusPlayCell() {
		// The index comparison keeps the animation start time from being reset on every frame
		// while the same row stays playing.
		if (this.playCellBig && (this.animatingIndex != this.playIndex))
			setPlayingCell(this.playIndex, true, false, "scaleBigIfNeed");
	}

	/**
	 * 首（或二）条歌词竖坐标
	 */
	private void updateStartPosition() {
		// FIRST puts the anchor row at the top, SECOND leaves one normal cell height above it, and
		// MIDDLE centres a single-line row, e.g. height 800, fontHeight 40, cellMargin 50 gives
		// 400 - 20 - 25 = 355; other modes leave the value unchanged.
		if (this.startOffsetMode == StartOffsetMode.FIRST)
			this.startOffsetY = (0 + getLyricPaddingTop());
		else if (this.startOffsetMode == StartOffsetMode.SECOND)
			this.startOffsetY = (getNormalCellHeight() + getLyricPaddingTop());
		else if (this.startOffsetMode == StartOffsetMode.MIDDLE)
			this.startOffsetY = (getHeight() / 2 - this.fontHeight / 2.0F
					- this.cellMargin / 2.0F + getLyricPaddingTop());
		else if (this.startOffsetMode == StartOffsetMode.CUSTOM)
			this.startOffsetY = this.customStartOffset;
	}

	public void setStartOffsetMode(StartOffsetMode mode) {
		this.startOffsetMode = mode;
		updateStartPosition();
	}

	/**
	 * 画所有歌词
	 */
	private void drawCells(Canvas canvas) {
		this.textPaint.setTextAlign(Paint.Align.LEFT);
		// mStartY holds each row's content-space top and grows by each drawn cell's height; for
		// firstDrawIndex 0 the call asks for index -1, gets null and so starts at 0.
		float mStartY = getHeightBetween(0, this.firstDrawIndex - 1);
		for (int cellIndex = this.firstDrawIndex; cellIndex <= this.lastDrawIndex; cellIndex++) {
			// Each row gets its own save/restore so the scale matrix concatenated for the zoomed
			// row does not affect later rows; the null branch restores too to keep the calls
			// balanced.
			canvas.save();// 锁画布(为了保存之前的画布状态)
			LyricRowCell cell = this.cellViews.get(cellIndex);

			if (cell == null) {
				canvas.restore();
				continue;
			}

			boolean isPlayCell = cellIndex == this.playIndex; // true:播放歌词
			if ((this.animatingIndex == cellIndex) && (this.playCellBig)) { // 播放歌词偏大
				// Elapsed ms over 300, clamped to 0..1 and then decelerated: 150 ms gives 0.5,
				// which DecelerateInterpolator turns into 1 - (1 - 0.5)^2 = 0.75; an animStartTime
				// of 0 usually yields 1 at once.
				float playtime = (getDrawingTime() - this.animStartTime) * 1.0F
						/ PLAY_ANIM_DURATION;// 时间，显示大小百分比

				if (playtime >= 1.0F) {
					playtime = 1.0F;
				} else if (playtime <= 0.0F) {
					playtime = 0.0F;
				}

				playtime = this.interpolator.getInterpolation(playtime);
				// The pivot's x follows gravity (centre, left padding or right padding edge) and
				// its y is the row's vertical centre on screen, so the row grows in place.
				if (this.gravity == Gravity.CENTER) { // 水平居中
					applyPlayCellScale(cell, getWidth() / 2, this.startOffsetY
							+ mStartY - this.scrollY + cell.getHeight() / 2.0F,
							playtime);
				} else if (this.gravity == Gravity.LEFT) { // 靠左
					applyPlayCellScale(cell, getPaddingLeft(), this.startOffsetY
							+ mStartY - this.scrollY + cell.getHeight() / 2.0F,
							playtime);
				} else if (this.gravity == Gravity.RIGHT) { // 靠右
					applyPlayCellScale(cell, getWidth() - getPaddingRight(),
							this.startOffsetY + mStartY - this.scrollY
									+ cell.getHeight() / 2.0F, playtime);
				}

				canvas.concat(this.transformMatrix);
			}

			// The highlight colour temporarily replaces the unplayed colour of the playing row and
			// is restored after drawing; when custom colours are enabled the next block overwrites
			// it for this frame.
			if ((isPlayCell) && (this.showHighLightPlayColor)
					&& (!isUserTouching())) { // 高亮
				cell.unplayedColor = this.highLightPlayColor;
			}

			// Per-row colours from the hooks last only for this draw; the block after drawing
			// resets them to the view-wide colours.
			if (isCustomColorEnabled()) {
				cell.passedColor = getCellPlayedColor(cell.getBeginTime(),
						cell.getEndTime());
				cell.unplayedColor = getCellNotPlayColor(cell.getBeginTime(),
						cell.getEndTime());
			}

			if (this.fadeMode) {
				// Alpha falls linearly with distance from the anchor line: with a height of 800, a
				// row 400 px away gets 255 * 0.5 = 127.
				cell.alpha = alphaForOffset(mStartY - this.scrollY);
			}

			// 画歌词
			if (isUseFullDraw()) {
				cell.drawTextRows(canvas, getPaddingLeft(), getPaddingRight(),
						this.startOffsetY + mStartY - this.scrollY,
						this.currentTime, this, isPlayCell);
			} else {
				cell.drawTextRowsClipped(canvas, getPaddingLeft(),
						getPaddingRight(), this.startOffsetY + mStartY
								- this.scrollY, this.currentTime, this,
						isPlayCell);
			}

			if (isCustomColorEnabled()) {
				cell.passedColor = this.playedColor;
				cell.unplayedColor = this.unPlayingColor;
			}

			if (this.fadeMode) {
				// The text paint is shared by all rows, so its alpha must be put back to 255
				// before the next row or the placeholder text is drawn.
				cell.alpha = 255;
				getPen().setAlpha(255);
			}

			if ((isPlayCell) && (this.showHighLightPlayColor)
					&& (!isUserTouching()))
				cell.unplayedColor = this.unPlayingColor;

			canvas.restore(); // 解锁画布

			// Called after restore, so line decorations are drawn without the zoom matrix, using
			// the row's unscaled screen top and height.
			onDrawLine(canvas, cell.getBeginTime(), cell.getNextBeginTime(),
					cell.getEndTime(), this.startOffsetY + mStartY
							- this.scrollY, cell.getHeight(), cell
							.getRowCount());

			mStartY += cell.getHeight();
		}
	}

	private int alphaForOffset(float offsetY) {
		return (int) (255 * (1 - Math.abs(offsetY) / getHeight()));
	}

	private Interpolator interpolator;
	private long animStartTime;
	private float scaleFactor;
	/**
	 * Largest zoom factor of the playing row; rebuildCells and onLayout also divide the available
	 * width by it so a zoomed row still fits horizontally.
	 */
	private float fontScale = 1.16F;

	/**
	 * The zoom is capped so scaled content fits the cell: content 80 in a cell of 90 gives 92.8 >
	 * 90, so the factor becomes 90 / 80 = 1.125.
	 */
	private void applyPlayCellScale(LyricRowCell cell, float cellOffsetX,
			float cellOffsetY, float scaleRatio) {
		this.scaleFactor = this.fontScale;
		if (cell.getContentHeight() * this.scaleFactor > cell.getHeight())
			this.scaleFactor = (cell.getHeight() / cell.getContentHeight());

		this.transformMatrix.reset();
		// Translating the pivot to the origin, scaling and translating back scales about
		// (cellOffsetX, cellOffsetY); at ratio 0.5 and factor 1.16 the scale is 1.08.
		this.transformMatrix.preTranslate(-cellOffsetX, -cellOffsetY);
		this.transformMatrix.postScale(1.0F + (this.scaleFactor - 1.0F)
				* scaleRatio, 1.0F + (this.scaleFactor - 1.0F) * scaleRatio);
		this.transformMatrix.postTranslate(cellOffsetX, cellOffsetY);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// The Scroller is advanced only while not touching, so a touch pauses the animation; one
		// more frame is still requested on the frame that finishes it.
		if ((this.scrolling) && (!this.userTouching)) {
			this.scroller.computeScrollOffset();
			if (this.scroller.isFinished()) {
				this.scrolling = false;
				this.scrollY = this.scroller.getCurrY();
			} else {
				this.scrolling = true;
				this.scrollY = this.scroller.getCurrY();
			}
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	protected void onCellBegin(long time) {

	}

	/**
	 * A non-smooth scroll moves scrollY at once; a smooth one is ignored when offset is 0 or a
	 * scroll is already running, unless fast mode is on.
	 */
	public void scrollToOffset(float offset, boolean smooth) {
		if (!smooth) {
			this.scrollY += offset;
			invalidate();
		} else if ((offset != 0.0F) && ((!this.scrolling) || (this.fastScroll))) {
			// In fast mode the running animation is cut off after taking its current y, so the new
			// scroll starts from what is on screen.
			if (!this.scroller.isFinished()) {
				this.scrolling = false;
				this.scrollY = this.scroller.getCurrY();
				this.scroller.abortAnimation();
			}
			this.scrolling = true;
			// Start and distance are truncated to int: scrollY 120.7 with offset 95.6 becomes
			// startScroll(0, 120, 0, 95).
			this.scroller.startScroll(0, (int) this.scrollY, 0, (int) offset,
					this.fastScroll ? SHORT_SCROLL_DURATION : SCROLL_DURATION);
			invalidate();
		}
	}

	public List<LanguageType> getCanUseType() {
		// Origin is always offered; Translation and Transliteration only when the data holds a
		// non-null array for them.
		ArrayList<LanguageType> canUseLanguage = new ArrayList<LanguageType>(3);
		canUseLanguage.add(LanguageType.Origin);
		if (this.lyricData != null) {
			if (this.lyricData.getTranslateWords() != null) {
				canUseLanguage.add(LanguageType.Translation);
			}

			if (this.lyricData.getTransliterationWords() != null) {
				canUseLanguage.add(LanguageType.Transliteration);
			}

		}

		return canUseLanguage;
	}

	public void setPlayingCell(int index, boolean smooth, boolean sys,
			String caller) {
		if (!this.playCellBig) {
			this.animatingIndex = -1;
		} else if ((sys) || (this.animatingIndex != index)) {
			this.animatingIndex = index;
			if (smooth)
				this.animStartTime = getDrawingTime();
			else
				this.animStartTime = 0L;
		}
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getGravity() {
		return this.gravity;
	}

	/**
	 * Searches forward from the last playing row, since time usually moves forward, for a row with
	 * begin <= time < next begin. Requires at least one cell. Returns 0 when time is at or before
	 * the first row's begin.
	 */
	public int findCurrentIndex(long time) {
		boolean find = false;
		int findindex = 0;
		int beginindex = 0;

		if (this.playIndex < 0)
			beginindex = 0;
		else {
			beginindex = this.playIndex;
		}

		if (beginindex >= this.cellViews.size()) {
			beginindex = this.cellViews.size() - 1;
		}

		if (time > this.cellViews.get(0).getBeginTime()) {
			// -1 when no cell covers the time
			findindex = -1;
			for (int i = beginindex; i < this.cellViews.size(); i++) {
				LyricRowCell cell = this.cellViews.get(i);
				if (cell == null)
					continue;

				if ((cell.getBeginTime() <= time)
						&& (time < cell.getNextBeginTime())) {
					findindex = i;
					find = true;
					break;
				}
			}

			// On a backward seek the forward pass fails, so a time past the last row's end maps to
			// the last row, and otherwise the search walks back from beginindex: rows beginning at
			// 0, 3000 and 6000 with playIndex 2 and time 4000 give row 1.
			if (!find) {
				if (time >= this.cellViews.get(this.cellViews
						.size() - 1).getEndTime()) {
					findindex = this.cellViews.size() - 1;
				} else {
					for (int i = beginindex; i >= 0; i--) {
						LyricRowCell cell = this.cellViews
								.get(i);

						if (cell == null)
							continue;

						if ((cell.getBeginTime() > time)
								|| (time >= cell.getNextBeginTime()))
							continue;
						findindex = i;
						break;
					}
				}
			}
		}

		return findindex;
	}

	/**
	 * Matches the first row that began strictly before time and has not passed both its next begin
	 * and its end; for cut end 6000 with rows starting at 3000 and 6000 it returns the row
	 * starting at 3000, since 6000 is not beyond its next begin. Falls back to 0 or to the last
	 * row.
	 */
	public int findIndexLoose(long time) {
		boolean find = false;
		int findindex = 0;
		for (int i = 0; i < this.cellViews.size(); i++) {
			LyricRowCell cell = this.cellViews.get(i);
			if ((cell.getBeginTime() >= time)
					|| ((time > cell.getNextBeginTime()) && (time > cell
							.getEndTime())))
				continue;
			findindex = i;
			find = true;
			break;
		}

		if (!find) {
			if (time <= this.cellViews.get(0).getBeginTime())
				findindex = 0;

			if (time >= this.cellViews.get(this.cellViews
					.size() - 1).getEndTime()) {
				findindex = this.cellViews.size() - 1;
			}

		}

		return findindex;
	}

	/**
	 * Needs a row beginning exactly at time (and ending after it); otherwise it falls back to the
	 * last row when time is past the final row's end, and to 0 in every other case.
	 */
	public int findIndexAtBegin(long time) {
		boolean find = false;
		int findInex = 0;

		for (int i = 0; i < this.cellViews.size(); i++) {
			LyricRowCell cell = this.cellViews.get(i);
			if ((cell.getBeginTime() != time) || (time >= cell.getEndTime()))
				continue;
			findInex = i;
			find = true;
			break;
		}

		if (!find) {
			if (time <= this.cellViews.get(0).getBeginTime())
				findInex = 0;

			if (time >= this.cellViews.get(this.cellViews
					.size() - 1).getEndTime()) {
				findInex = this.cellViews.size() - 1;
			}

		}

		return findInex;
	}

	/**
	 * Cut range as times, -1 when unset; rebuildCells turns them into cutStartIndex and
	 * cutEndIndex after building cells.
	 */
	protected long cutEndTime;
	protected long cutStartTime;

	public void setCutRange(int startIndex, int endIndex) {
		this.cutStartIndex = startIndex;
		this.cutEndIndex = endIndex;
	}

	/**
	 * maxRowCount limits drawn rows below the playing row, and maxCellLine caps the measured
	 * height in onMeasure; -1 disables both.
	 */
	private int maxRowCount;
	private int maxCellLine;
	protected int firstCellIndex;
	protected int lastCellIndex;

	public void setMaxRow(int maxCellNum) {
		this.maxRowCount = maxCellNum;
	}

	/**
	 * Walks upward from the anchor, subtracting each row's height from startOffsetY until the
	 * space left is negative: offset 150, rows of 90, anchor 5 gives 60 after row 5, -30 after row
	 * 4, so row 3 is the first drawn. Reaching row 0 returns 0.
	 */
	private int computeFirstVisibleIndex(int anchorIndex) {
		int i = 0;
		float startY = this.startOffsetY;
		if (this.startOffsetY != 0.0F) {
			int beginIndex = anchorIndex < 0 ? 0 : anchorIndex;
			for (int index = beginIndex; index > 0; index--) {
				if (startY < 0.0F) {
					i = index;
					break;
				}

				LyricRowCell cell = this.cellViews.get(index);
				startY -= cell.getHeight();
			}

		} else {
			i = anchorIndex < 0 ? 0 : anchorIndex;
		}
		return i;
	}

	/**
	 * Walks downward adding heights until the running y reaches the view height: height 400,
	 * offset 150 and rows of 90 stop at anchor + 3, one row whose top is at or below the bottom
	 * edge; otherwise the last row.
	 */
	private int computeLastVisibleIndex(int anchorIndex) {
		int i = this.cellViews.size() - 1;
		float startY = this.startOffsetY;
		int beginIndex = anchorIndex < 0 ? 0 : anchorIndex;
		for (int index = beginIndex; index < this.cellViews.size(); index++) {
			if (startY >= getHeight()) {
				i = index;
				break;
			}

			LyricRowCell cell = this.cellViews.get(index);
			startY += cell.getHeight();
		}

		return i;
	}

	/**
	 * Maps a screen y to the row whose span [top + startOffsetY - scrollY, +height) contains it;
	 * above the first row gives 0 and below the last gives the last index.
	 */
	public int getIndexAtY(float x, float y) {
		int i = this.cellViews.size() - 1;
		if (y < this.startOffsetY - this.scrollY) {
			i = 0;
			return i;
		}
		float startY = 0.0F;

		for (int index = 0; index < this.cellViews.size(); index++) {
			LyricRowCell cell = this.cellViews.get(index);
			float itemStart = startY + this.startOffsetY - this.scrollY;
			if ((itemStart <= y)
					&& (y < startY + cell.getHeight() + this.startOffsetY
							- this.scrollY)) {
				i = index;
				break;
			}

			startY += cell.getHeight();
		}

		return i;
	}

	public float getHeightBetween(int startIndex, int endIndex) {
		float i = 0.0f;

		// endIndex 0 returns the first row's row height; otherwise a missing start or end cell
		// (such as index -1) yields 0.
		if (endIndex == 0) {
			i = this.cellViews.get(0).getRowHeight();
		} else {
			LyricRowCell startCell = this.cellViews
					.get(startIndex);
			LyricRowCell endCell = this.cellViews.get(endIndex);
			if ((startCell != null) && (endCell != null))
				i = endCell.getRowHeight() - startCell.getStartPosition();
		}
		return i;
	}

	private void scrollToCurrent() {
		// Setting scrollY to the row's content top places it exactly at startOffsetY; a playIndex
		// of -1 is shown as row 0.
		int showIndex = this.playIndex < 0 ? 0 : this.playIndex;
		LyricRowCell currentCell = this.cellViews.get(showIndex);

		if (currentCell != null) {
			float startPosition = currentCell.getStartPosition();
			this.scrollY = startPosition;
		}
	}

	private void onCellEnter(int scrollIndex) {
		LyricRowCell showCell = this.cellViews.get(scrollIndex);

		if ((null == showCell)) {
			return;
		}

		// The hook fires for every row change seen while idle, even when the duration test below
		// prevents a scroll.
		onCellBegin(showCell.getBeginTime());

		float cellToPosition = showCell.getStartPosition();

		// Rows of 500 ms or less do not animate; drawLyricView still snaps scrollY to the playing
		// row on the next idle frame. For a row at 900 with scrollY 810 the scroll distance is 90.
		if (showCell.getDuration() > SCROLL_DURATION) {
			// 到位动画
			scrollToOffset(cellToPosition - this.scrollY,
					needsScrollAnimation());
		}
	}

	protected int screenWidth;
	protected int screenHeight;

	/**
	 * Equal sizes are ignored; with isInit true only the paint and fontHeight change and existing
	 * cells are not rebuilt, which is what the public setTextSize does.
	 */
	public void setTextSizeInternal(float textSize, boolean isInit) {
		if (this.textSize != textSize) {
			this.textPaint.setTextSize(textSize);
			this.fontHeight = TextMetrics.measureFontHeight(this.textPaint);
			this.textSize = textSize;

			if (!isInit) {
				rebuildCells();
				applyColors();
				scrollToCurrent();
			}
		}
	}

	public void setTextSize(float textSize) {
		setTextSizeInternal(textSize, true);
	}

	/**
	 * rowMargin and cellMargin feed applyLayout (half of cellMargin above and half below each row)
	 * and getNormalCellHeight; changing them does not relayout existing cells.
	 */
	protected float rowMargin = 0;

	public void setRowMargin(float margin) {
		this.rowMargin = margin;
	}

	protected float cellMargin = 50;

	public void setCellMargin(float margin) {
		this.cellMargin = margin;
	}

	/**
	 * Becomes true after the first onLayout; until then rebuildCells builds cells without giving
	 * them positions.
	 */
	protected boolean initialized = false;
	protected LanguageType language = LanguageType.Origin;

	protected void onLyricLayout() {

	}

	public void setLanguage(LanguageType type) {
		if (this.language != type) {
			this.language = type;
			// 更新 歌词开始位置
			updateStartPosition();

			if ((!this.hasLyric) || (this.cellViews == null)) {
				return;
			}

			float startPosition = 0.0F;
			for (int index = 0; index < this.cellViews.size(); index++) {
				LyricRowCell cell = this.cellViews.get(index);

				if (cell == null) {
					continue;
				}

				// Each row's height can change with the language, so positions are laid out again
				// end to end: each row spans [start, start + height) and the next starts where it
				// ends.
				cell.language = type;
				cell.updateRowCount();

				float endPosition = startPosition + cell.getHeight();
				cell.setPositionRange(startPosition, endPosition);
				startPosition = endPosition;
			}

			scrollToCurrent();
			onLyricLayout();
		}
	}

	protected void setCellHeight(float cellHeight) {
		if ((!this.hasLyric) || (this.cellViews == null)) {
			return;
		}

		// Positions are accumulated in an int, so each start is truncated to whole pixels.
		int startPosition = 0;

		for (int index = 0; index < this.cellViews.size(); index++) {
			LyricRowCell cell = this.cellViews.get(index);

			if (cell == null) {
				continue;
			}

			cell.setCellHeight(cellHeight);
			cell.setPositionRange(startPosition, startPosition + cellHeight);
			startPosition = (int) (startPosition + cell.getHeight());
		}
	}

	/**
	 * Each colour setter stores the view-wide value first, so rows built later get it through
	 * applyColors, then pushes it to existing rows: the playing colour goes to playedColor, the
	 * played colour to passedColor and the unplayed colour to unplayedColor.
	 */
	public void setPlayFrontColor(int color) {
		this.playingcolor = color;
		if ((!this.hasLyric) || (this.cellViews == null)) {
			return;
		}

		for (int k = 0; k < this.cellViews.size(); k++) {
			LyricRowCell cell = this.cellViews.get(k);

			if (cell == null) {
				continue;
			}

			cell.playedColor = color;
		}
	}

	public void setPlayedColor(int color) {
		this.playedColor = color;
		if ((!this.hasLyric) || (this.cellViews == null)) {
			return;
		}

		for (int k = 0; k < this.cellViews.size(); k++) {
			LyricRowCell cell = this.cellViews.get(k);

			if (cell == null) {
				continue;
			}

			cell.passedColor = color;
		}
	}

	public void setNotPlayColor(int color) {
		this.unPlayingColor = color;

		if ((!this.hasLyric) || (this.cellViews == null))
			return;

		for (int k = 0; k < this.cellViews.size(); k++) {
			LyricRowCell cell = this.cellViews.get(k);

			if (cell == null) {
				continue;
			}

			cell.unplayedColor = color;
		}
	}

	/**
	 * hasLyric becomes true even for null data; rebuildCells then leaves no cells, and
	 * lastCellIndex becomes -1.
	 */
	private void setInternalLyricData(LyricData data) {
		this.lyricData = data;
		this.hasLyric = true;
		rebuildCells();
		applyColors();
		if (this.initialized)
			onLyricLayout();
		this.firstCellIndex = 0;
		this.lastCellIndex = (this.cellViews.size() - 1);
	}

	private void rebuildCells() {
		this.cellViews.clear();
		if (this.lyricData != null) {
			String[][] words = this.lyricData.getWords();
			String[][] translateWords = this.lyricData.getTranslateWords();
			String[][] transliterationWords = this.lyricData
					.getTransliterationWords();

			long[] rowDelayTimes = this.lyricData.getRowDelayTimes();
			long[] rowBeginTimes = this.lyricData.getRowBeginTimes();
			long[][] wordBeginTimes = this.lyricData.getWordBeginTimes();
			long[][] wordDelayTimes = this.lyricData.getWordDelayTimes();

			float startPosition = 0.0F;
			float endPosition = 0.0F;
			// The width falls back to screenWidth only when padding exceeds the width; the maximum
			// text width is shrunk by fontScale, e.g. 1000 / 1.16 is about 862, so the zoomed row
			// still fits.
			int cellContentWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();

			if (cellContentWidth < 0f) {
				cellContentWidth = screenWidth;
			}

			float cellMaxWidth = 0.0F;

			if (playCellBig) {
				cellMaxWidth = (cellContentWidth / fontScale);
			} else {
				cellMaxWidth = cellContentWidth;
			}

			for (int i = 0; i < words.length; i++) {
				LyricRowCell cell = new LyricRowCell(
						words[i],
						(translateWords != null) && (i < translateWords.length) ? translateWords[i]
								: null,
						(transliterationWords != null)
								&& (i < transliterationWords.length) ? transliterationWords[i]
								: null, rowDelayTimes[i], rowBeginTimes[i],
						i < words.length - 1 ? rowBeginTimes[(i + 1)]
								: 2147483647L, wordBeginTimes[i],
						wordDelayTimes[i], this.textPaint, this.language);

				cell.lineIndex = i;
				cell.progressDrawer = this.cellRenderer;
				cell.wrapEnabled = isUseFullDraw();
				this.cellViews.put(i, cell);
				// Before the first layout no positions are set; onLayout lays these cells out
				// later.
				if (this.initialized) {
					cell.applyLayout(this.cellMargin / 2, this.cellMargin / 2,
							this.rowMargin, cellMaxWidth, cellContentWidth,
							getWidth());
					endPosition = startPosition + cell.getHeight();
					cell.setPositionRange(startPosition, endPosition);
				}
				startPosition = endPosition;
			}

			// A start of 0 with an end of Integer.MAX_VALUE means the whole song and disables the
			// cut; other set pairs become indices, the start by exact begin match and the end by
			// loose match; unset pairs keep the old indices.
			if ((this.cutEndTime == Integer.MAX_VALUE) && (this.cutStartTime == 0L)) {
				setCutRange(-1, -1);
			} else if ((this.cutEndTime != -1) && (this.cutStartTime != -1)) {
				int start = findIndexAtBegin(this.cutStartTime);
				int end = findIndexLoose(this.cutEndTime);
				setCutRange(start, end);
			}

		}
	}

	private void applyColors() {
		setPlayFrontColor(this.playingcolor);
		setPlayedColor(this.playedColor);
		setNotPlayColor(this.unPlayingColor);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only cells built before the first layout are laid out here; later layouts just call
		// onLyricLayout.
		if ((!this.initialized) && (this.hasLyric) && (this.cellViews.size() > 0)) {
			float startPosition = 0.0F;
			float cellContentWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();
			if (cellContentWidth < 0.0F) {
				cellContentWidth = this.screenWidth;
			}
			float cellMaxWidth = this.playCellBig ? cellContentWidth / this.fontScale
					: cellContentWidth;
			for (int i = 0; i < this.cellViews.size(); i++) {
				LyricRowCell cell = this.cellViews
						.get(i);
				cell.applyLayout(this.cellMargin / 2.0F,
						this.cellMargin / 2.0F, this.rowMargin, cellMaxWidth,
						cellContentWidth, getWidth());
				float endPosition = startPosition + cell.getHeight();
				cell.setPositionRange(startPosition, endPosition);
				startPosition = endPosition;
			}
		}
		this.initialized = true;
		onLyricLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = View.MeasureSpec.getMode(heightMeasureSpec);
		int size = View.MeasureSpec.getSize(heightMeasureSpec);
		// The height is capped at maxCellLine normal cells or the offered size, whichever is
		// smaller. For example, 3 lines of 90 against 600 gives 270.
		if ((mode == View.MeasureSpec.AT_MOST) && (this.maxCellLine > 0)) {
			int height = (int) (getNormalCellHeight() * this.maxCellLine);
			int measureHeight = Math.min(height, size);
			setMeasuredDimension(widthMeasureSpec,
					View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY));
		}
	}

	public void setMaxCellLine(int maxline) {
		this.maxCellLine = maxline;
	}

	public void setNeedScrollAnimation(boolean needAnim) {
		this.needScrollAnimation = needAnim;
	}

	public void setFastScroll(boolean fastMode) {
		this.fastScroll = fastMode;
	}

	@Override
	public boolean isUseFullDraw() {
		return true;
	}

	@Override
	public float getContentWidth() {
		return 0.0F;
	}

	@Override
	public Paint getPen() {
		return this.textPaint;
	}

	@Override
	public void setLyricData(LyricData data) {
		setInternalLyricData(data);
	}

	@Override
	public LyricData getLyricData() {
		return this.lyricData;
	}

	@Override
	public float getRowHeight() {
		return 0.0F;
	}

	@Override
	public void refresh() {
		invalidate();
	}

	@Override
	public void release() {
	}

	@Override
	public void clearLyric() {
		// Cells stay in cellViews; the null data makes onDraw show the placeholder, and the false
		// flag stops onTimeUpdate.
		this.hasLyric = false;
		this.lyricData = null;
		postInvalidate();
	}

	public String getCurrentLyrics() {
		return null;
	}

	public void setDefaultMsg(String msg) {
		this.defaultMessage = msg;
	}

	@Override
	public float getTextSize() {
		return this.textSize;
	}

	@Override
	public void onTimeUpdate(long deltaTime) {
		// lockUpdate blocks time updates entirely until MSG_UNLOCK_SCROLL clears it.
		if ((!this.hasLyric) || (this.lyricData == null) || (this.lockUpdate)) {
			return;
		}

		this.currentTime = deltaTime;
		int findIndex = findCurrentIndex(deltaTime);

		if ((!this.scrolling) && (!this.userTouching) && (!this.userDragging)) {
			// While the same row keeps playing, only its strip is redrawn: start 900, offset 355
			// and scrollY 900 give y1 355, and a height of 90 gives y2 445.
			if ((this.playIndex >= 0) && (this.playIndex == findIndex)) {
				LyricRowCell cell = this.cellViews
						.get(findIndex);
				int y1 = (int) (cell.getStartPosition() + this.startOffsetY - this.scrollY);
				int y2 = (int) (y1 + cell.getHeight());
				invalidate(0, y1, getWidth(), y2);
			} else {
				invalidate();
			}

			onCellEnter(findIndex);
		}

		// playIndex is updated last so the comparison above uses the previous row; during touch or
		// scroll it still changes, without redraw or scroll.
		this.playIndex = findIndex;
	}

	/**
	 * Added to every start offset mode except CUSTOM; subclasses override it to push the lyrics
	 * down.
	 */
	public int getLyricPaddingTop() {
		return 0;
	}

	public boolean isUserTouching() {
		return this.userTouching;
	}

	public boolean isNeedRender() {
		return this.needRender;
	}

	public void setShowHighLightPlayColor(boolean showHighLightPlayColor) {
		this.showHighLightPlayColor = showHighLightPlayColor;
	}

	public void setHighLightPlayColor(int color) {
		this.highLightPlayColor = color;
	}

	public void setNeedRender(boolean needRender) {
		this.needRender = needRender;
	}

	public int getCurrentIndex() {
		return playIndex;
	}

	public boolean isShowPlayedColor() {
		return showPlayedColor;
	}

	public void setShowPlayedColor(boolean showPlayedColor) {
		this.showPlayedColor = showPlayedColor;
	}

	public boolean isFadeMode() {
		return fadeMode;
	}

	public void setPlayCellBig(boolean playCellBig) {
		this.playCellBig = playCellBig;
	}

	public void setFadeMode(boolean fadeMode) {
		this.fadeMode = fadeMode;
	}

	public boolean isPlayCellBig() {
		return this.playCellBig;
	}

	public float getFontScale() {
		return this.fontScale;
	}

	/**
	 * When a subclass returns true, getCellPlayedColor and getCellNotPlayColor pick colours per
	 * row from its begin and end times during drawing.
	 */
	protected boolean isCustomColorEnabled() {
		return false;
	}

	protected int getCellNotPlayColor(long cellBeginTime, long cellEndTime) {
		return this.unPlayingColor;
	}

	protected int getCellPlayedColor(long cellBeginTime, long cellEndTime) {
		return this.playedColor;
	}

	/**
	 * Origin rows take one text line plus cellMargin, other languages two lines plus rowMargin:
	 * fontHeight 40, margin 50, rowMargin 10 give 90 or 140; SECOND mode and onMeasure use this
	 * value.
	 */
	public float getNormalCellHeight() {
		return this.language != LanguageType.Origin ? this.fontHeight * 2.0F
				+ this.cellMargin + this.rowMargin : this.fontHeight
				+ this.cellMargin;
	}

	public void setCustomStartOffset(float startOffsetY) {
		this.customStartOffset = startOffsetY;
	}

	public void onDrawCell(Canvas canvas, long cellBeginTime, long cellEndTime,
			int cellDataIndex, int rowIndex, float x, float y, boolean isPlayCell) {
	}

	/**
	 * Empty hook called once per drawn row after its canvas is restored, with the row's begin,
	 * next begin and end times, screen top, height and row count.
	 */
	public void onDrawLine(Canvas canvas, long cellBeginTime,
			long cellEndTime, long cellRealEndTime, float cellStartY,
			float cellHeight, int rowNum) {
	}
}
