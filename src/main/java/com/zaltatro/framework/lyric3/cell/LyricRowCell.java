/*
 * Lays out and draws one lyric line as up to three stacked text cells: the original words, plus a
 * translation or a transliteration chosen by language. After construction, applyLayout stores
 * padding and widths and calls computeLayout, which wraps each cell's words into rows with
 * splitWordsToFit, measures them with measureWords, and derives row count, height and per-lane
 * scroll speeds. drawTextRows and drawTextRowsClipped then walk the same cells and rows from the
 * top, find the word under the play time and paint karaoke progress through progressDrawer. The
 * clipped variant also shifts rows wider than the content width sideways, using scroll state kept
 * in the lane arrays and cleared by resetScroll.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.framework.lyric.log.LyricLog;
import com.zaltatro.framework.lyric.data.language.LanguageType;
import com.zaltatro.framework.lyric2.render.util.TextMetrics;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * wrapEnabled is read during layout and progressDrawer during drawing, so both need setting before
 * applyLayout and the draw calls that use them.
 */
public class LyricRowCell {

    /**
     * Applied to the paint only when the view is in fade mode; 255 from the constructor means
     * fully opaque.
     */
    public int alpha;
    /**
     * Full cell height: contentHeight plus top and bottom padding, set by computeLayout,
     * updateRowCount or setCellHeight.
     */
    private float height = 0f;
    /**
     * Height of the shown rows alone: rowHeight times rowCount plus one rowMargin between each
     * pair of rows.
     */
    private float contentHeight;
    /**
     * Height of one text row from the paint's ascent and descent; each drawn row moves the pen
     * down by this plus rowMargin.
     */
    private float rowHeight = 0f;

    /**
     * Line length, also the span over which calcScrollSpeed spreads a long row.
     */
    private long duration;
    private long beginTime;
    private long endTime;
    /**
     * Begin time of the following line; while drawing, the Origin cell checks it to hand playback
     * to lineIndex + 1 shortly before that line starts.
     */
    private long nextBeginTime;
    /**
     * Color of played text and of the progress; unplayedColor is the base color and passedColor
     * marks lines before the view's current index.
     */
    public int playedColor;
    public int unplayedColor;
    public int passedColor;
    /**
     * Compared with view.getCurrentIndex() to choose passedColor, and lineIndex + 1 is passed to
     * setPlayingCell when the next line is near.
     */
    public int lineIndex;
    /**
     * Set to View.VISIBLE in the constructor; both draw helpers paint nothing unless it equals
     * VISIBLE.
     */
    private int visibility;

    /**
     * rowHeight minus the paint's top-to-bottom edge span; added to a row's y to test whether the
     * row starts below the view.
     */
    private float textTopOffset = 0f;

    private float paddingTop = 0f;
    private float paddingBottom = 0f;
    private float baselineOffset;
    /**
     * Rows shown: all Origin rows plus the rows of the one secondary cell that matches language.
     */
    private int rowCount;
    private float rowMargin;
    /**
     * Width a row may take before splitWordsToFit wraps it, when wrapEnabled is set.
     */
    private float maxCellWidth;
    /**
     * The right clip edge in drawTextRowsClipped is parentWidth minus paddingEnd.
     */
    private float parentWidth;
    /**
     * Width that rows are aligned within and scrolled against; only rows at least this wide get a
     * scroll speed.
     */
    private float contentWidth;

    /**
     * True wraps a long line into several rows; false keeps one row that drawTextRowsClipped
     * scrolls instead.
     */
    public boolean wrapEnabled;

    /**
     * Selects which secondary cell is counted and drawn; with Origin only the original rows show.
     */
    public LanguageType language;
    public CellDrawer progressDrawer;
    /**
     * Index 0 is always the Origin cell, which the k == 0 checks in both draw methods rely on;
     * translation and transliteration follow when given.
     */
    private List<CellData> cells = new ArrayList<>(3);

    /**
     * Stored by setPositionRange and returned by the getters; nothing else in this class reads
     * them.
     */
    private float startPosition;
    private float endPosition;

    /**
     * Used both to measure and to draw; its color and alpha are overwritten on every draw call.
     */
    private Paint paint;
    // 滚动参数
    private float[] laneSpeeds;
    // Scroll state kept per lane, so each shown row scrolls on its own.
    private float[] laneScrollX = new float[2];
    /**
     * scrollX where the current scroll step began; the step ends once scrollX has moved scrollStep
     * past it.
     */
    private float[] laneLastScrollX = new float[2];
    private float[] laneScrollStep = new float[2];

    /**
     * Builds the Origin cell first and adds translation and transliteration only when their arrays
     * are not null, each timed from the same begin time, word begin times and delays. Nothing is
     * measured here, so row counts, widths and heights stay unset until applyLayout or
     * computeLayout runs.
     */
    public LyricRowCell(String[] words, String[] transWords, String[] lrcWords, long delayTime, long beginTime,
            long nextBeginTime, long[] wordsBeginTimes, long[] wordsDelays, Paint paint, LanguageType language) {
        this.language = language;
        this.paint = paint;
        cells.clear();
        cells.add(new CellData(LanguageType.Origin, words, new RowTiming(beginTime, wordsBeginTimes, wordsDelays)));
        if (transWords != null) {
            cells.add(new CellData(LanguageType.Translation, transWords,
                    new RowTiming(beginTime, wordsBeginTimes, wordsDelays)));
        }
        if (lrcWords != null) {
            cells.add(new CellData(LanguageType.Transliteration, lrcWords,
                    new RowTiming(beginTime, wordsBeginTimes, wordsDelays)));
        }
        this.duration = delayTime;
        this.beginTime = beginTime;
        // Example: begin 12000 with delay 3500 gives an end of 15500.
        this.endTime = beginTime + delayTime;
        this.nextBeginTime = nextBeginTime;
        this.visibility = View.VISIBLE;
        this.alpha = 255;
        // Lane 0 holds the Origin scroll speed. Lane 1 is shared by translation and
        // transliteration, since only the selected one is shown.
        laneSpeeds = new float[2];
    }

    /**
     * Stores paddings and widths, then reruns the full layout, so every width change re-wraps and
     * re-measures all cells.
     */
    public void applyLayout(float paddingTop, float paddingBottom, float rowMargin, float maxCellWidth,
            float contentWidth, float parentWidth) {
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.rowMargin = rowMargin;
        this.maxCellWidth = maxCellWidth;
        this.parentWidth = parentWidth;
        this.contentWidth = contentWidth;
        computeLayout();
    }

    /**
     * For each cell, wraps words into rows and measures them, then counts rows and sets lane
     * speeds only for the cells that will show. Scroll speed uses only the first row's length,
     * which is the whole line when wrapping is off.
     */
    public void computeLayout() {
        float fontAscent = TextMetrics.getAscent(paint);
        float fontDescent = TextMetrics.getDescent(paint);
        rowHeight = fontAscent + fontDescent;
        textTopOffset = rowHeight - (TextMetrics.getBottomEdge(paint) - TextMetrics.getTopEdge(paint));
        baselineOffset = TextMetrics.getBaseline(paint);
        // Reset because the loop below adds to it.
        rowCount = 0;
        for (int j = 0; j < cells.size(); j++) {
            CellData cell = cells.get(j);
            splitWordsToFit(cell, paint);
            measureWords(cell);
            if (cell.language == LanguageType.Origin) {
                rowCount += cell.rowCount;
                float[] rowLens = cell.rowTiming.getRowLengths();
                // An empty lengths array counts as zero width, which gives a speed of zero.
                float rowLength = rowLens.length > 0 ? rowLens[0] : 0f;
                laneSpeeds[0] = calcScrollSpeed(rowLength, contentWidth, duration);
            }

            // Lane 1 takes its speed from whichever secondary cell matches language; with Origin
            // selected, lane 1 keeps its earlier value.
            if (language == LanguageType.Transliteration && cell.language == LanguageType.Transliteration) {
                rowCount += cell.rowCount;
                float[] rowLens = cell.rowTiming.getRowLengths();
                float rowLength = rowLens.length > 0 ? rowLens[0] : 0f;
                laneSpeeds[1] = calcScrollSpeed(rowLength, contentWidth, duration);
            }
            if (language == LanguageType.Translation && cell.language == LanguageType.Translation) {
                rowCount += cell.rowCount;
                float[] rowLens = cell.rowTiming.getRowLengths();
                float rowLength = rowLens.length > 0 ? rowLens[0] : 0f;
                laneSpeeds[1] = calcScrollSpeed(rowLength, contentWidth, duration);
            }
        }
        // Example: rowHeight 40, three rows and rowMargin 10 give 40 * 3 + 2 * 10 = 140; padding
        // is then added for height.
        contentHeight = rowHeight * rowCount + (rowCount - 1) * rowMargin;
        height = contentHeight + paddingTop + paddingBottom;
    }

    /**
     * Counts rows the same way as computeLayout but reuses each cell's existing rowCount,
     * rowHeight and lane speeds, without re-wrapping or re-measuring, so it only reflects a change
     * of language.
     */
    public void updateRowCount() {
        rowCount = 0;
        for (int j = 0; j < cells.size(); j++) {
            CellData cell = cells.get(j);
            if (cell.language == LanguageType.Origin) {
                rowCount += cell.rowCount;
            }

            if (language == LanguageType.Transliteration && cell.language == LanguageType.Transliteration) {
                rowCount += cell.rowCount;
            }
            if (language == LanguageType.Translation && cell.language == LanguageType.Translation) {
                rowCount += cell.rowCount;
            }
        }
        contentHeight = rowHeight * rowCount + (rowCount - 1) * rowMargin;
        height = contentHeight + paddingTop + paddingBottom;
    }

    /**
     * Forces a height and centers the content by splitting the extra space evenly: height 200 with
     * contentHeight 140 gives 30 on top and 30 on bottom. A height below contentHeight gives
     * negative padding.
     */
    public void setCellHeight(float value) {
        height = value;
        float vpaddingTopBottom = height - contentHeight;
        paddingBottom = paddingTop = vpaddingTopBottom / 2;
    }

    public void setPositionRange(float startPosition, float endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Draws each shown row from the top, one rowHeight plus rowMargin apart, with no clipping or
     * sideways scroll. For the playing line it finds the playing row and word and draws progress
     * up to the played width; other lines get a single color. After each row it calls
     * view.onDrawCell with that row's position.
     */
    public void drawTextRows(Canvas canvas, float paddingStart, float paddingEnd, float y, long time,
            BaseLyricView view, boolean isPlayCell) {
        float lastRowY = y + paddingTop;
        for (int k = 0; k < cells.size(); k++) {
            CellData cell = cells.get(k);

            // Skips secondary cells that do not match the selected language; computeLayout's
            // rowCount skips the same cells, so drawn rows and height agree.
            if (cell.language == LanguageType.Translation && language != LanguageType.Translation) {
                continue;
            }

            if (cell.language == LanguageType.Transliteration && language != LanguageType.Transliteration) {
                continue;
            }

            int rowCount = cell.rowCount;

            for (int j = 0; j < rowCount; j++) {

                // Once a row would start more than 2 pixels below the view, the rest of this
                // cell's rows are skipped; while the user touches, all rows draw so they can be
                // scrolled into view.
                if (!view.isUserTouching() && lastRowY + textTopOffset > view.getHeight() + 2) {
                    break;
                }

                String subText = cell.getRowTexts()[j];
                float xPosition = 0f;

                // CENTER centers the row in contentWidth: paddingStart 20, contentWidth 600 and
                // row length 400 give x = 20 + 100 = 120. A gravity other than CENTER, LEFT or
                // RIGHT leaves x at 0.
                if (view.getGravity() == Gravity.CENTER) {
                    xPosition = paddingStart + (contentWidth - cell.rowTiming.getRowLengths()[j]) / 2;
                }
                else if (view.getGravity() == Gravity.LEFT) {
                    xPosition = paddingStart;
                }
                else if (view.getGravity() == Gravity.RIGHT) {
                    xPosition = paddingStart + (contentWidth - cell.rowTiming.getRowLengths()[j]);
                }

                if (isPlayCell) {
                    // Word begin times are relative to the row's begin time, so curTime is the
                    // play time measured from the row's start.
                    long[] wordsBeginTimes = cell.rowTiming.getWordBeginTimes()[j];
                    long[] disTime = cell.rowTiming.getWordDelays()[j];
                    long rowBeginTime = cell.rowTiming.getRowBeginTimes()[j];
                    long curTime = time - rowBeginTime;

                    long delayTime = 0;
                    int theStrIndex = -1;
                    float preWidth = 0;
                    float[] xMap = cell.rowTiming.getWordLengths()[j];
                    int beginTimeLen = wordsBeginTimes.length;
                    boolean isCurText = false;

                    // Only Origin and transliteration rows track word progress, and only while the
                    // view asks for rendering; translation rows never do.
                    if (cell.language != LanguageType.Origin && cell.language != LanguageType.Transliteration) {
                        isCurText = false;
                    }
                    else {
                        if (view.isNeedRender()) {
                            isCurText = true;
                        }
                    }

                    boolean hasPlayPoint = false;
                    boolean isPastRow = false;
                    // For every row but the last, the row plays while time lies between its begin
                    // and the next row's begin, and counts as past once time reaches the next
                    // row's begin. The last row plays from just after its begin onward and is
                    // never marked past.
                    if (j < cell.rowTiming.getWordBeginTimes().length - 1) {
                        if (time >= rowBeginTime && time < cell.rowTiming.getRowBeginTimes()[j + 1]) {
                            hasPlayPoint = true;
                        }

                        if (time >= cell.rowTiming.getRowBeginTimes()[j + 1]) {
                            isPastRow = true;
                        }
                    }
                    else {
                        if (time > rowBeginTime) {
                            hasPlayPoint = true;
                        }
                    }

                    // nextBeginTime here is still the field, because the local of that name is
                    // declared further down. Within the last 100 ms before the next line, playback
                    // moves to lineIndex + 1 unless the user is touching.
                    if (k == 0 && hasPlayPoint) {
                        if ((nextBeginTime - time > 0) && (nextBeginTime - time <= 100)) {
                            if (!view.isUserTouching() && view.isPlayCellBig()) {
                                view.setPlayingCell(lineIndex + 1, true, false, "scrollOffset");
                            }
                        }
                    }

                    long nextBeginTime = 0;
                    // Finds the word whose interval holds curTime: word i runs until word i + 1
                    // starts; the last word of a row runs until its begin plus delay, or without
                    // end in the last row.
                    for (int i = 0; isCurText && hasPlayPoint && i < beginTimeLen; i++) {
                        long disRunTime = 0;
                        disRunTime = wordsBeginTimes[i];
                        if ((i == beginTimeLen - 1)) {
                            int size = cell.rowTiming.getRowBeginTimes().length;
                            if (j == size - 1) {
                                nextBeginTime = Integer.MAX_VALUE;
                            }
                            else {
                                nextBeginTime = cell.rowTiming.getWordBeginTimes()[j][i]
                                        + cell.rowTiming.getWordDelays()[j][i];
                            }
                        }
                        else {
                            nextBeginTime = cell.rowTiming.getWordBeginTimes()[j][i + 1];
                        }
                        if (curTime >= disRunTime && curTime < nextBeginTime) {
                            delayTime = curTime - disRunTime;
                            if (delayTime > disTime[i]) {
                                delayTime = disTime[i];
                            }
                            // The cast keeps the fraction from truncating. Example: width 80,
                            // delay 400 and 100 ms into the word give 80 * 100 / 400 = 20 pixels
                            // played.
                            preWidth = xMap[i] * ((float) delayTime / disTime[i]);
                            theStrIndex = i;
                            break;
                        }
                    }

                    float wholeWidth = 0;
                    if (j < 0 && j >= cell.getWords().length) {
                        LyricLog.resetLog();
                        wholeWidth = 0;
                    }
                    // Adds the full widths of the words before the current one; with no word found
                    // theStrIndex stays -1, so progress stays at the row start.
                    for (int k2 = 0; k2 < theStrIndex; k2++) {
                        wholeWidth += xMap[k2];
                    }

                    // A playing row shows progress up to the played width, the unplayed color
                    // while touching, or the full played color for rows that do not track words.
                    if (hasPlayPoint) {
                        if (!view.isUserTouching() && isCurText) {
                            drawTextWithProgress(canvas, subText, xPosition, lastRowY, xPosition + (preWidth + wholeWidth),
                                    view.isFadeMode());
                        }
                        else if (view.isUserTouching()) {
                            drawTextColor(canvas, subText, xPosition, lastRowY, unplayedColor, view.isFadeMode());
                        }
                        else {
                            drawTextColor(canvas, subText, xPosition, lastRowY, playedColor, view.isFadeMode());
                        }
                    }
                    else {
                        // Rows of this line that have already passed show progress across their
                        // whole length.
                        if (isPastRow && !view.isUserTouching()) {
                            drawTextWithProgress(canvas, subText, xPosition, lastRowY, xPosition + cell.rowTiming.getRowLengths()[j],
                                    view.isFadeMode());
                        }
                        else {
                            drawTextColor(canvas, subText, xPosition, lastRowY, unplayedColor, view.isFadeMode());
                        }
                    }
                }
                else {
                    // Non-playing lines use passedColor for lines before the view's current index
                    // when the view shows played color, and unplayedColor otherwise.
                    drawTextColor(canvas, subText, xPosition, lastRowY, view.isShowPlayedColor() ? (lineIndex < view
                            .getCurrentIndex() ? passedColor : unplayedColor) : unplayedColor, view.isFadeMode());
                }

                // The y passed is shifted by baselineOffset, the same shift the text drawing
                // applies.
                view.onDrawCell(canvas, beginTime, beginTime + duration, k, j, xPosition, lastRowY - baselineOffset,
                        isPlayCell);
                // The next row's top, spaced the same way contentHeight assumes.
                lastRowY = lastRowY + rowHeight + rowMargin;

            }
        }
    }

    /**
     * Makes the same pass as drawTextRows, clipped to the cell's box from paddingStart to
     * parentWidth minus paddingEnd and from y to y plus height. Rows wider than contentWidth start
     * at paddingStart and, while playing, are shifted left by calcScrollOffset so the progress
     * edge stays in view. The save here pairs with the restore at the end.
     */
    public void drawTextRowsClipped(Canvas canvas, float paddingStart, float paddingEnd, float y, long time,
            BaseLyricView view, boolean isPlayCell) {
        canvas.save();
        canvas.clipRect(paddingStart, y, parentWidth - paddingEnd, y + this.height);
        
        float lastRowY = y + paddingTop;
        for (int k = 0; k < cells.size(); k++) {
            CellData cell = cells.get(k);

            if (cell.language == LanguageType.Translation && language != LanguageType.Translation) {
                continue;
            }

            if (cell.language == LanguageType.Transliteration && language != LanguageType.Transliteration) {
                continue;
            }

            int rowCount = cell.rowCount;

            for (int j = 0; j < rowCount; j++) {

                if (!view.isUserTouching() && lastRowY + textTopOffset > view.getHeight() + 2) {
                    break;
                }

                String subText = cell.getRowTexts()[j];

                float xPosition = 0f;

                // A row wider than contentWidth would get a negative centering offset, so it
                // starts at paddingStart and scrolls instead.
                if (view.getGravity() == Gravity.CENTER) {
                    if (cell.rowTiming.getRowLengths()[j] <= contentWidth) {
                        xPosition = paddingStart + (contentWidth - cell.rowTiming.getRowLengths()[j]) / 2;
                    }
                    else {
                        xPosition = paddingStart;
                    }
                }
                else if (view.getGravity() == Gravity.LEFT) {
                    xPosition = paddingStart;
                }
                else if (view.getGravity() == Gravity.RIGHT) {
                    if (cell.rowTiming.getRowLengths()[j] <= contentWidth) {
                        xPosition = paddingStart + (contentWidth - cell.rowTiming.getRowLengths()[j]);
                    }
                    else {
                        xPosition = paddingStart;
                    }
                }

                if (isPlayCell) {
                    // Playing-row detection and the word search below match drawTextRows.
                    long[] wordsBeginTimes = cell.rowTiming.getWordBeginTimes()[j];
                    long[] disTime = cell.rowTiming.getWordDelays()[j];
                    long rowBeginTime = cell.rowTiming.getRowBeginTimes()[j];
                    long curTime = time - rowBeginTime;

                    long delayTime = 0;
                    int theStrIndex = -1;
                    float preWidth = 0;
                    float[] xMap = cell.rowTiming.getWordLengths()[j];
                    int beginTimeLen = wordsBeginTimes.length;
                    boolean isCurText = false;

                    if (cell.language != LanguageType.Origin && cell.language != LanguageType.Transliteration) {
                        isCurText = false;
                    }
                    else {
                        if (view.isNeedRender()) {
                            isCurText = true;
                        }
                    }

                    boolean hasPlayPoint = false;
                    boolean isPastRow = false;
                    if (j < cell.rowTiming.getWordBeginTimes().length - 1) {
                        if (time >= rowBeginTime && time < cell.rowTiming.getRowBeginTimes()[j + 1]) {
                            hasPlayPoint = true;
                        }

                        if (time >= cell.rowTiming.getRowBeginTimes()[j + 1]) {
                            isPastRow = true;
                        }
                    }
                    else {
                        if (time > rowBeginTime) {
                            hasPlayPoint = true;
                        }
                    }
                    if (k == 0 && hasPlayPoint) {
                        if ((nextBeginTime - time > 0) && (nextBeginTime - time <= 100)) {
                            if (!view.isUserTouching() && view.isPlayCellBig()) {
                                view.setPlayingCell(lineIndex + 1, true, false, "scrollOffset");
                            }
                        }
                    }

                    long nextBeginTime = 0;
                    for (int i = 0; isCurText && hasPlayPoint && i < beginTimeLen; i++) {
                        long disRunTime = 0;
                        disRunTime = wordsBeginTimes[i];
                        if ((i == beginTimeLen - 1)) {
                            int size = cell.rowTiming.getRowBeginTimes().length;
                            if (j == size - 1) {
                                nextBeginTime = Integer.MAX_VALUE;
                            }
                            else {
                                nextBeginTime = cell.rowTiming.getWordBeginTimes()[j][i]
                                        + cell.rowTiming.getWordDelays()[j][i];
                            }
                        }
                        else {
                            nextBeginTime = cell.rowTiming.getWordBeginTimes()[j][i + 1];
                        }
                        if (curTime >= disRunTime && curTime < nextBeginTime) {
                            delayTime = curTime - disRunTime;
                            if (delayTime > disTime[i]) {
                                delayTime = disTime[i];
                            }
                            preWidth = xMap[i] * ((float) delayTime / disTime[i]);
                            theStrIndex = i;
                            break;
                        }
                    }

                    float wholeWidth = 0;
                    if (j < 0 && j >= cell.getWords().length) {
                        LyricLog.resetLog();
                        wholeWidth = 0;
                    }
                    for (int k2 = 0; k2 < theStrIndex; k2++) {
                        wholeWidth += xMap[k2];
                    }

                    if (hasPlayPoint) {
                        // Absolute x of the progress edge, used for both the scroll offset and the
                        // progress end.
                        float playWidth = wholeWidth + preWidth + xPosition;
                        canvas.save();
                        // Lane 0 scrolls Origin rows, lane 1 the shown secondary rows.
                        int index = (cell.language == LanguageType.Origin) ? 0 : 1;
                        float xOffset = calcScrollOffset(cell.rowTiming.getRowLengths()[j], playWidth, laneSpeeds[index], index);
                        // The shift applies to this row only; the restore below undoes it before
                        // the next row.
                        canvas.translate(xOffset, 0);
                        if (!view.isUserTouching() && isCurText) {
                            drawTextWithProgress(canvas, subText, xPosition, lastRowY, playWidth, view.isFadeMode());
                        }
                        else if (view.isUserTouching()) {
                            drawTextColor(canvas, subText, xPosition, lastRowY, unplayedColor, view.isFadeMode());
                        }
                        else {
                            drawTextColor(canvas, subText, xPosition, lastRowY, playedColor, view.isFadeMode());
                        }
                        canvas.restore();
                    }
                    else {
                        // Past rows draw with no sideways shift.
                        if (isPastRow && !view.isUserTouching()) {

                            drawTextWithProgress(canvas, subText, xPosition, lastRowY, xPosition + cell.rowTiming.getRowLengths()[j],
                                    view.isFadeMode());
                        }
                        else {
                            drawTextColor(canvas, subText, xPosition, lastRowY, unplayedColor, view.isFadeMode());
                        }
                    }
                }
                else {
                    // A non-playing line clears its scroll state on every row, so the next time it
                    // plays it scrolls from the start.
                    resetScroll();
                    drawTextColor(canvas, subText, xPosition, lastRowY, view.isShowPlayedColor() ? (lineIndex < view
                            .getCurrentIndex() ? passedColor : unplayedColor) : unplayedColor, view.isFadeMode());
                }

                view.onDrawCell(canvas, beginTime, beginTime + duration, k, j, xPosition, lastRowY - baselineOffset,
                        isPlayCell);
                lastRowY = lastRowY + rowHeight + rowMargin;

            }
        }
        
        // Undoes the clip set at the top.
        canvas.restore();
    }

    /**
     * Returns the horizontal shift, zero or negative, for a playing row, and advances that lane's
     * scroll state. It acts only when wrapping is off and the row is at least contentWidth wide;
     * otherwise it returns 0 and leaves the state alone. A step starts once the progress edge
     * comes within half the width of the right side.
     */
    private float calcScrollOffset(float rowLength, float playWidth, float laneSpeed, int index) {
        float result = 0;
        if (!wrapEnabled && !(rowLength < contentWidth)) {
            float scrollX = laneScrollX[index];
            float lastScrollX = laneLastScrollX[index];
            float scrollStep = laneScrollStep[index];
            // Room left between the progress edge, as seen after the current shift, and the right
            // side. Example: contentWidth 800, playWidth 700 and scrollX 0 give 100.
            float unDrawPoint = contentWidth - (playWidth - scrollX);
            // While a step is in progress, scrollX advances by one lane speed on every call.
            // Scroll speed therefore follows how often the row is drawn.
            if ((scrollX - lastScrollX) < scrollStep) {
                // When progress comes within a quarter width of the edge, the lane speed doubles.
                // The doubling is stored in laneSpeeds and lasts until computeLayout recomputes
                // it.
                if (unDrawPoint < contentWidth / 4) {
                    // Example: with 100 left of an 800 width, a speed of 20 becomes 40.
                    laneSpeeds[index] *= 2;
                    laneSpeed *= 2;
                }
                // The step is tested before adding, so the last addition can carry scrollX up to
                // one lane speed past the step.
                scrollX += laneSpeed;
                result = -scrollX;
            }
            else {
                // Progress back within the left third of the width clears the lane, so it starts
                // again from no shift.
                if (playWidth < contentWidth / 3) {
                    scrollX = 0;
                    lastScrollX = 0;
                    scrollStep = 0;
                }

                // A new step is half the content width, capped so scrollX stops at rowLength -
                // contentWidth. Example: width 800, scrollX 0, row 1000 gives a step of 400,
                // capped to 200.
                if (unDrawPoint <= contentWidth / 2) {
                    scrollStep = contentWidth / 2;
                    // If scrollX is already at or past the end limit, the step comes out zero or
                    // negative and no further scrolling runs.
                    if ((scrollX + scrollStep) >= (rowLength - contentWidth)) {
                        scrollStep = rowLength - contentWidth - scrollX;
                    }
                    lastScrollX = scrollX;
                }
                else {
                    scrollStep = 0;
                }
                result = -scrollX;
            }
            // Writes the lane's state back so the next draw continues the step.
            laneScrollX[index] = scrollX;
            laneLastScrollX[index] = lastScrollX;
            laneScrollStep[index] = scrollStep;

        }
        return result;
    }

    /**
     * Pixels to add per draw call; rows narrower than contentWidth get 0. Example: row length 1400
     * over duration 5000 gives 1000 * 1400 / 14 / 5000 = 20.
     */
    private float calcScrollSpeed(float rowLength, float contentWidth, float duration) {
        if (rowLength < contentWidth) {
            return 0f;
        }
        else {
            return 1000 * rowLength / 14 / duration;
        }
    }

    // 重置滚动参数
    public void resetScroll() {
        // Clears position, step start and step size for both lanes; laneSpeeds keep their values,
        // including any doubling.
        Arrays.fill(laneScrollX, 0f);
        Arrays.fill(laneLastScrollX, 0f);
        Arrays.fill(laneScrollStep, 0f);
    }

    /**
     * Draws text in one color with y shifted by baselineOffset; the scrollMode argument carries
     * the view's fade mode.
     */
    private void drawTextColor(Canvas canvas, String text, float x, float y, int color, boolean scrollMode) {
        if (visibility == View.VISIBLE) {
            paint.setColor(color);
            if (scrollMode) {
                // setColor also sets the paint's alpha from the color, so the fade alpha has to be
                // applied after it.
                paint.setAlpha(alpha);
            }
            canvas.drawText(text, x, y - baselineOffset, paint);
        }
    }

    /**
     * Draws the whole text unplayed, then lets progressDrawer paint progress up to endX.
     * progressDrawer must be assigned before this runs.
     */
    private void drawTextWithProgress(Canvas canvas, String text, float x, float y, float endX, boolean scrollMode) {
        // endX is an absolute x; progressDrawer also receives the cell height and the played
        // color.
        if (visibility == View.VISIBLE) {
            paint.setColor(unplayedColor);
            if (scrollMode) {
                paint.setAlpha(alpha);
            }
            canvas.drawText(text, x, y - baselineOffset, paint);
            progressDrawer.drawProgress(canvas, paint, text, baselineOffset, x, y, endX, height, playedColor);
        }
    }

    /**
     * Wraps the first row of the cell's words into rows that fit maxCellWidth, rebuilding per-row
     * begin times and making each row's word begin times relative to its own row. A line that
     * fits, or any line when wrapEnabled is false, stays one row. Otherwise the total width is
     * spread evenly over ceil(total / (0.9 * maxCellWidth)) rows, and a word that pushes a row
     * past maxCellWidth is cut in two, its delay shared by character count.
     */
    private void splitWordsToFit(CellData cell, Paint paint) {
        int locateNum = 0;
        float width = maxCellWidth;

        // Only row 0 is read, so the cell is expected to hold one unsplit row here.
        int length = cell.getWords()[locateNum].length;

        String[] words = new String[length];
        // The words are copied so that replacing words[i] with a leftover piece below works on a
        // local array.
        System.arraycopy(cell.getWords()[locateNum], 0, words, 0, length);
        long rowBeginTime = cell.rowTiming.getRowBeginTimes()[locateNum];
        long[] wordsBeginTimes = cell.rowTiming.getWordBeginTimes()[locateNum];
        long[] wordsDelays = cell.rowTiming.getWordDelays()[locateNum];

        long lastRowBeginTime = rowBeginTime;
        RowWords checker = new RowWords(words, wordsBeginTimes, wordsDelays);
        // Cuts words, begin times and delays to the shortest of the three lengths so their indexes
        // line up: 5 words, 4 begin times and 5 delays leave 4 of each.
        checker.trimToMinSize();
        words = checker.getWords();
        wordsDelays = checker.getDelays();
        wordsBeginTimes = checker.getBeginTimes();
        LyricLog.info("wordsLength: " + words.length + "  delayLength: " + wordsDelays.length + "  beginLength: "
                + wordsBeginTimes.length);
        {
            float surLen = 0;
            float[] xMap = new float[words.length];
            for (int i = 0; i < words.length; i++) {
                xMap[i] = paint.measureText(words[i]);
                surLen += xMap[i];
            }

            // A single row: the trimmed arrays replace row 0.
            if (surLen <= width || !wrapEnabled) {
                cell.getWords()[0] = words;
                cell.rowTiming.getWordBeginTimes()[0] = wordsBeginTimes;
                cell.rowTiming.getWordDelays()[0] = wordsDelays;
                int rowNum = 1;
                cell.rowCount = rowNum;
            }
            else {
                float betterWidth = width * 0.9f;
                // Example: maxCellWidth 500 and a total of 1200 give 450 per row, ceil(2.67) = 3
                // rows and a target of 400 per row.
                int needSplit = (int) Math.ceil(surLen / betterWidth);
                float surWidth = surLen / needSplit;
                String[][] splits = new String[needSplit][];

                long[] splitBeginTimes = new long[needSplit];
                long[][] splitBeginT = new long[needSplit][];
                long[][] splitDelays = new long[needSplit][];
                int addSplitIndex = 0;
                int lastEnd = 0;

                length = words.length;
                LyricLog.info("need split to " + needSplit + " line. better line surWidth: " + surWidth);

                surLen = 0;
                for (int i = 0; i < length; i++) {
                    surLen += paint.measureText(words[i]);

                    // A row closes once its width passes the target; maxCellWidth only decides
                    // whether word i is cut.
                    if (surLen > surWidth) {
                        boolean cut = false;
                        if (surLen > width) {
                            int plusIndex = 0;
                            String theWord = words[i];
                            LyricLog.debug("expWord: " + theWord);
                            char[] tmpChars = theWord.toCharArray();
                            // Width of the row before word i.
                            float tmpSurLen = surLen - paint.measureText(words[i]);
                            float piecesWidth = 0;
                            // 单词拆分
                            for (int j = 0, len = tmpChars.length; j < len; j++) {
                                char tmp = tmpChars[j];
                                // The last space seen so far is the preferred cut point; without
                                // one, the cut falls at the character that reached the target.
                                if (tmp == ' ') {
                                    plusIndex = j;
                                }
                                piecesWidth += paint.measureText(tmpChars, j, 1);
                                // Cuts once the row plus the pieces so far reaches the target, but
                                // never at the word's last character.
                                if (!(tmpSurLen + piecesWidth < surWidth) && j != (len - 1)) {
                                    if (plusIndex == 0) {
                                        plusIndex = j;
                                    }
                                    long theWordDelay = wordsDelays[i];

                                    // The first piece keeps plusIndex characters but is timed for
                                    // plusIndex + 1: a delay of 800 over 8 characters cut at 5
                                    // gives 100 * 6 = 600 and leaves 200. A space at the cut point
                                    // goes to the leftover.
                                    float scale = (float) theWordDelay / len;
                                    long tmpDelay = (long) (scale * (plusIndex + 1));
                                    long leftDelay = theWordDelay - tmpDelay;
                                    String tmpWord = new String(tmpChars, 0, plusIndex);
                                    String leftWord = new String(tmpChars, plusIndex, len - plusIndex);

                                    LyricLog.info("tmpWord: " + tmpWord + "  tmpDelay: " + tmpDelay + "  freeWord: "
                                            + leftWord + "  freeDelayTime: " + leftDelay);
                                    // The closed row holds words lastEnd to i - 1 plus the first
                                    // piece.
                                    int copyLen = i - lastEnd;
                                    splits[addSplitIndex] = new String[copyLen + 1];
                                    splitBeginT[addSplitIndex] = new long[copyLen + 1];
                                    splitDelays[addSplitIndex] = new long[copyLen + 1];

                                    if (copyLen > 0) {
                                        System.arraycopy(words, lastEnd, splits[addSplitIndex], 0, copyLen);
                                        System.arraycopy(wordsDelays, lastEnd, splitDelays[addSplitIndex], 0, copyLen);
                                        System.arraycopy(wordsBeginTimes, lastEnd, splitBeginT[addSplitIndex], 0, copyLen);
                                    }
                                    splits[addSplitIndex][copyLen] = tmpWord;

                                    // The piece begins where the previous word in the row ends, or
                                    // at 0 when it opens the row.
                                    if (copyLen == 0) {
                                        splitBeginT[addSplitIndex][copyLen] = 0;
                                    }
                                    else {
                                        long tmpTime = splitBeginT[addSplitIndex][copyLen - 1]
                                                + splitDelays[addSplitIndex][copyLen - 1];
                                        splitBeginT[addSplitIndex][copyLen] = tmpTime;
                                    }
                                    splitBeginTimes[addSplitIndex] = rowBeginTime;
                                    splitDelays[addSplitIndex][copyLen] = tmpDelay;
                                    lastEnd = i;
                                    // The next row's begin is this row's begin plus its last
                                    // word's begin and delay: a row at 10000 whose last word
                                    // starts at 1200 and lasts 600 gives 11800.
                                    rowBeginTime += getLastValue(splitBeginT[addSplitIndex]) + getLastValue(splitDelays[addSplitIndex]);

                                    // The leftover stays as word i and starts the next row at
                                    // relative time 0.
                                    words[i] = leftWord;
                                    wordsBeginTimes[i] = 0;
                                    wordsDelays[i] = leftDelay;

                                    // Later words are rebased onto the new row by subtracting the
                                    // time that passed, 1800 in the example above.
                                    shiftWordBegin(wordsBeginTimes, rowBeginTime - lastRowBeginTime, i + 1);
                                    lastRowBeginTime = rowBeginTime;
                                    cut = true;
                                    break;
                                }
                            }
                        }
                        // Without a cut, the row closes after word i. When word i was too wide to
                        // cut, the row closes before it instead, unless word i opens the row.
                        if (!cut) {
                            int rowEnd = surLen > width && i > lastEnd ? i : i + 1;
                            int copyLen = rowEnd - lastEnd;
                            LyricLog.info("copy length: " + copyLen);
                            splits[addSplitIndex] = new String[copyLen];
                            splitBeginT[addSplitIndex] = new long[copyLen];
                            splitDelays[addSplitIndex] = new long[copyLen];

                            System.arraycopy(words, lastEnd, splits[addSplitIndex], 0, copyLen);
                            System.arraycopy(wordsBeginTimes, lastEnd, splitBeginT[addSplitIndex], 0, copyLen);
                            System.arraycopy(wordsDelays, lastEnd, splitDelays[addSplitIndex], 0, copyLen);
                            splitBeginTimes[addSplitIndex] = rowBeginTime;
                            rowBeginTime += getLastValue(splitBeginT[addSplitIndex])
                                    + getLastValue(splitDelays[addSplitIndex]);
                            // Rebases from rowEnd, the first word of the next row.
                            shiftWordBegin(wordsBeginTimes, rowBeginTime - lastRowBeginTime, rowEnd);
                            lastRowBeginTime = rowBeginTime;
                            lastEnd = rowEnd;
                        }
                        // A cut or a row closed before word i measures word i again.
                        if (lastEnd <= i) {
                            i -= 1;
                        }
                        addSplitIndex++;

                        // The row estimate can fall short, so the arrays grow by one slot whenever
                        // the last slot is used.
                        if (addSplitIndex == needSplit) {
                            needSplit++;
                            String[][] newSplits = new String[needSplit][];

                            long[] newSplitBeginTimes = new long[needSplit];
                            long[][] newSplitBeginT = new long[needSplit][];
                            long[][] newSplitDelays = new long[needSplit][];

                            System.arraycopy(splits, 0, newSplits, 0, splits.length);
                            System.arraycopy(splitBeginTimes, 0, newSplitBeginTimes, 0, splitBeginTimes.length);
                            System.arraycopy(splitBeginT, 0, newSplitBeginT, 0, splitBeginT.length);
                            System.arraycopy(splitDelays, 0, newSplitDelays, 0, splitDelays.length);
                            splits = newSplits;
                            splitBeginTimes = newSplitBeginTimes;
                            splitBeginT = newSplitBeginT;
                            splitDelays = newSplitDelays;
                        }
                        // Width restarts for the next row.
                        surLen = 0;
                    }

                    // At the last word, whatever follows lastEnd becomes the final row; nothing is
                    // left when the last word already closed a row.
                    if (i == length - 1) {
                        if (length - lastEnd > 0) {
                            int copyLen = length - lastEnd;
                            if (copyLen > 0) {
                                LyricLog.info("copy length: " + copyLen + " words length: " + words.length);
                                splitBeginTimes[addSplitIndex] = rowBeginTime;
                                splits[addSplitIndex] = new String[copyLen];
                                splitBeginT[addSplitIndex] = new long[copyLen];
                                splitDelays[addSplitIndex] = new long[copyLen];

                                System.arraycopy(words, lastEnd, splits[addSplitIndex], 0, copyLen);
                                System.arraycopy(wordsBeginTimes, lastEnd, splitBeginT[addSplitIndex], 0, copyLen);
                                System.arraycopy(wordsDelays, lastEnd, splitDelays[addSplitIndex], 0, copyLen);
                            }
                        }
                    }
                }

                // Rows fill from the front, so counting up to the first null gives the rows in
                // use; the remaining slots are unused ones from the estimate.
                int notNullLen = 0;
                for (String[] split : splits) {
                    if (split == null) {
                        break;
                    }
                    notNullLen++;
                }
                int trimLen = splits.length - notNullLen;
                splits = TextMetrics.trimStringRows(splits, trimLen);
                splitBeginTimes = TextMetrics.trimLongs(splitBeginTimes, trimLen);
                splitBeginT = TextMetrics.trimLongRows(splitBeginT, trimLen);
                splitDelays = TextMetrics.trimLongRows(splitDelays, trimLen);

                // The split arrays replace the cell's rows and timings, and rowCount becomes the
                // number of rows.
                cell.setWords(splits);
                cell.rowTiming.setRowBeginTimes(splitBeginTimes);
                cell.rowTiming.setWordBeginTimes(splitBeginT);
                cell.rowTiming.setWordDelays(splitDelays);
                int rowNum = splits.length;
                cell.rowCount = rowNum;
            }
        }
    }

    /**
     * Subtracts timeGoneBy in place from every begin time from start to the end; a start at or
     * past the end changes nothing. The array returned is the one passed in.
     */
    private long[] shiftWordBegin(long[] wordsBeginTimes, long timeGoneBy, int start) {
        LyricLog.dumpTimes(wordsBeginTimes);
        int length = wordsBeginTimes.length;
        for (int i = start; i < length && start < length; i++) {
            wordsBeginTimes[i] -= timeGoneBy;
        }
        return wordsBeginTimes;
    }

    /**
     * Returns the last element; the array must not be empty, or the indexing throws.
     */
    private long getLastValue(long[] tmp) {
        LyricLog.dumpTimes(tmp);
        int length = tmp.length;
        return tmp[length - 1];
    }

    /**
     * Stores per-word widths and per-row totals in the cell's timing. The draw methods read them
     * for alignment, progress and scrolling, and computeLayout reads them for scroll speed, so
     * they must be measured again after any re-split.
     */
    private void measureWords(CellData cell) {
        String[][] lrc = cell.getWords();
        int lrcLength = lrc.length;
        float[][] rowLens = new float[lrcLength][];
        float[] allRowXMapLen = new float[lrcLength];
        for (int i = 0, length = lrcLength; i < length; i++) {
            float surIndex = 0;
            int len = lrc[i].length;
            float[] xMap = new float[len];
            for (int j = 0, lenght = len; j < lenght; j++) {
                float width = paint.measureText(lrc[i][j]);
                surIndex += width;
                xMap[j] = width;
            }
            allRowXMapLen[i] = surIndex;
            rowLens[i] = xMap;
        }
        cell.rowTiming.setRowLengths(allRowXMapLen);
        cell.rowTiming.setWordLengths(rowLens);
    }

    /**
     * Holds one row's words, begin times and delays so they can be cut to a common length
     * together.
     */
    private class RowWords {
        private String[] words;
        private long[] beginTimes;
        private long[] delays;

        public RowWords(String[] words, long[] beginTimes, long[] delays) {
            this.words = words;
            this.beginTimes = beginTimes;
            this.delays = delays;
        }

        public String[] getWords() {
            return words;
        }

        public long[] getBeginTimes() {
            return beginTimes;
        }

        public long[] getDelays() {
            return delays;
        }

        /**
         * Arrays already at the minimum length are kept as they are; longer ones are replaced by
         * truncated copies.
         */
        public void trimToMinSize() {
            int len = words.length;
            int otherLen = beginTimes.length;
            int delayLen = delays.length;
            int min = len;
            if (min > otherLen) {
                min = otherLen;
            }
            if (min > delayLen) {
                min = delayLen;
            }

            if (len > min) {
                String[] newWords = new String[min];
                System.arraycopy(words, 0, newWords, 0, min);
                words = newWords;
            }
            if (otherLen > min) {
                long[] newBeginTimes = new long[min];
                System.arraycopy(beginTimes, 0, newBeginTimes, 0, min);
                beginTimes = newBeginTimes;
            }
            if (delayLen > min) {
                long[] newDelays = new long[min];
                System.arraycopy(delays, 0, newDelays, 0, min);
                delays = newDelays;
            }
        }
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getNextBeginTime() {
        return nextBeginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Includes top and bottom padding; getContentHeight leaves them out.
     */
    public float getHeight() {
        return height;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Counts only Origin rows and the selected secondary cell's rows, as set by computeLayout or
     * updateRowCount.
     */
    public int getRowCount() {
        return rowCount;
    }

    public float getRowHeight() {
        return rowHeight;
    }
}
