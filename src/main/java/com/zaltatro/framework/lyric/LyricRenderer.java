/*
 * Contract LyricLock uses to hand lyric data to a view. For views that are not LyricViewListeners,
 * it also reads the paint, row height and text size to update state. The default methods do
 * nothing, except isReady, which returns true.
 */
package com.zaltatro.framework.lyric;

import android.graphics.Paint;

/**
 * 歌词的绘制者，由 LyricLock 交给它歌词数据
 */
public interface LyricRenderer {

	float getContentWidth();

	Paint getPen();

	void setLyricData(LyricData data);

	LyricData getLyricData();

	float getRowHeight();

	float getTextSize();

	default boolean isReady() {
		return true;
	}

	default void onPrepare() {
	}

	default void seekToStart() {
	}

	default void releaseLyricData() {
	}
}
