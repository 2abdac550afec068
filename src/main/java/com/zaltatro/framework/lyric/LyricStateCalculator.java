/*
 * Advances a lyric's display state to a playback time. It finds the current row and word, then
 * derives the word-fill width, the vertical scroll offset and the growing text size of the
 * highlighted row. updateLyricState reads indices, offsets and delays from LyricData, searches
 * forward from the stored row and word, and writes everything back, so each call continues from
 * the last. rowBeginTimes needs one more entry than there are rows, and each row's word begin
 * times one more than its words, because each span's end is read from the next entry.
 */
package com.zaltatro.framework.lyric;

import android.graphics.Paint;

class LyricStateCalculator {

    /**
     * Last clamped time passed to updateLyricState. Because it is static, it is shared by every
     * lyric updated through this class.
     */
    static long currentTime;

    public static void updateLyricState(LyricData lyricData, long newTime,
                                        Paint mTextPaint, float rowHeight,
                                        float bigTextSize, float smallTextSize) {
        if (lyricData == null) {
            return;
        }

        if (newTime < 0) {
            newTime = 0;
        }
        currentTime = newTime;
        long[] rowBeginTime = lyricData.getRowBeginTimes();// 歌词行起始时间(绝对值)
        long[][] wordBeginTime = lyricData.getWordBeginTimes();
        long[][] wordDelayTime = lyricData.getWordDelayTimes();
        String[][] words = lyricData.getWords();
        int rowIndex = lyricData.getRowIndex();
        // A time before the lyric's start restarts the row search from the first row. This is the
        // only case where the search moves backward.
        if (newTime < lyricData.getStartTime())
            rowIndex = 0;
        int wordIndex = lyricData.getWordIndex();
        boolean moving = lyricData.isMoving();
        long rowTimeDelay = lyricData.getRowTimeDelay();// 歌词行总时间(相对值)
        long firstInRowTime = lyricData.getFirstInRowTime();// 歌词行起始时间(绝对值)
        long wordTimeDelay = lyricData.getWordTimeDelay();
        boolean firstRowMoving = lyricData.isRowChanging();
        boolean hasRowChange = lyricData.isRowChanged();
        float waterY = lyricData.getMoveY();
        float waterX = lyricData.getMoveX();

        float textDeltaSize = smallTextSize;
        float mBigTextSize = Math.abs(bigTextSize - smallTextSize);// 变大的尺寸

        int i; // 即将访问第i行
        long lastTotalTime; // 累加的包括行加延时后的总时间
        if (rowIndex < words.length){
            lastTotalTime = 0;
            // lastTotalTime is the absolute time at which the stored row's last word ends: row
            // start plus the last word's begin time plus its duration. For example, 10000 + 2500 +
            // 500 = 13000, so a later row is taken only from 13000 onward.
            if (rowIndex >= 0)
                lastTotalTime = rowBeginTime[rowIndex]
                        + wordBeginTime[rowIndex][wordBeginTime[rowIndex].length - 1]
                        + wordDelayTime[rowIndex][wordDelayTime[rowIndex].length - 1];

            for (i = rowIndex; i < words.length; i++) {
                long start = i < 0 ? 0 : rowBeginTime[i];
                long end = rowBeginTime[i + 1];
                // Only a move to a different row, or re-entering the current row when its start
                // time is stale, resets word index and offsets.
                if (newTime >= start && newTime < end
                        && (rowIndex != i ? newTime >= lastTotalTime : firstInRowTime != start)) {
                    // A match starts the row afresh: the word search restarts at 0, both offsets
                    // go to 0, and firstInRowTime records the row's start so the same row is not
                    // matched again on the next call.
                    rowTimeDelay = end - start;
                    rowIndex = i;
                    wordIndex = 0;
                    waterX = 0;
                    waterY = 0;
                    firstInRowTime = start;
                    hasRowChange = true;
                    break;
                }else if(i + 1 == words.length){//最后一行也算完
                    // Reaching the last row without a match means no row change happened on this
                    // call.
                    hasRowChange = false;
                }

            }
            // 超出范围或已过最后一行时停在最后一行的最后一个字
            if (rowIndex < 0 || rowIndex >= words.length || newTime >= rowBeginTime[words.length]) {
                // If the time is past the final row's end, or the index lies outside the rows, the
                // state is pinned to the last word of the last row.
                rowIndex = words.length - 1;
                wordIndex = words[rowIndex].length - 1;
            }
        }

        int wordsNum;
        if(rowIndex >= 0 && rowIndex < words.length){

            long rowBase = rowBeginTime[rowIndex];
            wordsNum = words[rowIndex].length;
            // The word search also runs forward from the stored word. A word matches when the time
            // lies between its begin time and the next word's begin time, both relative to the row
            // start.
            for (i = wordIndex; i < wordsNum; i++) {
                long start = i < 0 ? 0 : rowBase + wordBeginTime[rowIndex][i];
                long end = rowBase + wordBeginTime[rowIndex][i + 1];
                if (newTime >= start && newTime < end) {
                    wordTimeDelay = end - start;
                    wordIndex = i;
                    break;
                }
            }
            if (wordIndex >= words[rowIndex].length) {
                wordIndex = words[rowIndex].length - 1;
            }

            if (wordIndex >= 0 && wordTimeDelay > 0 && wordIndex < words[rowIndex].length) {
                long wordEnd = rowBase
                        + wordBeginTime[rowIndex][wordIndex + 1];
                float textLength = mTextPaint
                        .measureText(words[rowIndex][wordIndex]);
                // waterX is the width of the word still to be filled, and it shrinks as the word
                // plays. For a 400 ms word 60 px wide with 300 ms left, 300 * 60 / 400 = 45, then
                // clamped to 0..textLength.
                waterX = (wordEnd - currentTime) * textLength / wordTimeDelay;
                if (waterX < 0)
                    waterX = 0;
                if (waterX > textLength)
                    waterX = textLength;
            } else {
                if (waterX < 0)
                    waterX = 0;
            }

            // Vertical offset and text size animate only for a row with a positive duration.
            // Otherwise they are snapped to rowHeight and bigTextSize when waterY is not already
            // rowHeight.
            if (rowTimeDelay > 0 && rowIndex < words.length) {
                long currentRowEndTime = rowBeginTime[rowIndex + 1];
                if (moving) {
                    // In moving mode the scroll spans the whole row, while the size grows over
                    // half of it and is capped. With rowTimeDelay 4000, rowHeight 40 and sizes 20
                    // to 26, 1000 ms in gives waterY 10 and size 20 + 1000 * 6 / 2000 = 23. Once
                    // the row's end has passed, the offset is 0 and the size stays small.
                    if (currentTime - firstInRowTime < rowTimeDelay) {
                        if (currentRowEndTime < currentTime) {
                            waterY = 0;
                        } else {
                            waterY = (currentTime - firstInRowTime) * rowHeight / rowTimeDelay;
                        }
                        if (currentRowEndTime < currentTime) {
                            textDeltaSize += 0;
                        } else {
                            textDeltaSize += ((currentTime - firstInRowTime)
                                    * mBigTextSize / (rowTimeDelay / 2));
                        }
                        textDeltaSize = Math.min(textDeltaSize, bigTextSize);
                    } else {
                        if (!(waterY == rowHeight)) {
                            waterY = rowHeight;
                        }
                        textDeltaSize = bigTextSize;
                    }
                } else {

                    /** CHANGE LINE MOVING SPEED HERE !!*/
                    final long timeCost = 600;
                    // Otherwise the scroll finishes in a fixed 600 ms when the row lasts over 1200
                    // ms, and in half the row when it is shorter. For example, 300 ms into a long
                    // row with rowHeight 40 gives waterY 300 * 40 / 600 = 20.
                    if (rowTimeDelay > timeCost * 2) {
                        if (newTime - firstInRowTime >= 0 && newTime - firstInRowTime < timeCost) {
                            firstRowMoving = true;
                            if (currentRowEndTime < currentTime) {
                                waterY = 0;
                            } else {
                                waterY = (newTime - firstInRowTime) * rowHeight / timeCost;
                            }
                            if (currentRowEndTime < currentTime) {
                                textDeltaSize += 0;
                            } else {
                                textDeltaSize += ((newTime - firstInRowTime)
                                        * mBigTextSize / timeCost);
                            }
                        } else {
                            // After the transition, waterY snaps to rowHeight. firstRowMoving
                            // stays true for the one update that does the snap, then turns false.
                            if (!(waterY == rowHeight)) {
                                waterY = rowHeight;
                                firstRowMoving = true;
                            }else{
                                firstRowMoving = false;
                            }
                            textDeltaSize = bigTextSize;
                        }
                    } else {
                        if (currentTime - firstInRowTime >= 0 && currentTime - firstInRowTime < rowTimeDelay/2) {
                            firstRowMoving = true;
                            if (currentRowEndTime < currentTime) {
                                waterY = 0;
                            } else {
                                waterY = (currentTime - firstInRowTime) * rowHeight / (rowTimeDelay/2);
                            }
                            if (currentRowEndTime < currentTime) {
                                textDeltaSize += 0;
                            } else {
                                textDeltaSize += ((currentTime - firstInRowTime)
                                        * mBigTextSize / (rowTimeDelay/2));
                            }
                        } else {
                            if (!(waterY == rowHeight)) {
                                waterY = rowHeight;
                                if (waterY <= 0) {
                                    waterY = rowHeight;
                                }
                                firstRowMoving = true;
                            }else{
                                firstRowMoving = false;
                            }
                            textDeltaSize = bigTextSize;
                        }
                    }
                }
            } else {
                if (!(waterY == rowHeight)) {
                    waterY = rowHeight;
                    textDeltaSize = bigTextSize;
                    firstRowMoving = true;
                }
            }
        }
        // Every value is written back, including those left unchanged, because the next call
        // resumes from these fields.
        lyricData.setRowIndex(rowIndex);
        lyricData.setWordIndex(wordIndex);
        lyricData.setMoveX(waterX);
        lyricData.setMoveY(waterY);
        lyricData.setRowChanging(firstRowMoving);
        lyricData.setRowTimeDelay(rowTimeDelay);
        lyricData.setWordTimeDelay(wordTimeDelay);
        lyricData.setFirstInRowTime(firstInRowTime);
        lyricData.setCurrentTime(newTime);

        lyricData.setCurrentTextSize(textDeltaSize);
        lyricData.setRowChanged(hasRowChange);
    }

}
