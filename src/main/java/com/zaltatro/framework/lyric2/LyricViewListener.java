package com.zaltatro.framework.lyric2;

/**
 * 由 LyricLock 按播放时间驱动的歌词视图
 */
public interface LyricViewListener {

	/** 需要完整重绘（而不只是当前行） */
	boolean isUseFullDraw();

	void refresh();

	void release();

	void clearLyric();

	/** 播放到 time（毫秒） */
	void onTimeUpdate(long time);
}
