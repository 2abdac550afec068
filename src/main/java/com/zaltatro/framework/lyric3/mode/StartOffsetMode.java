/*
 * This enum carries no values, so the view that reads it works out each mode's offset.
 */
package com.zaltatro.framework.lyric3.mode;

/**
 * 正在播放的歌词行在视图中的位置：第一行、第二行、居中，或自定义偏移
 */
public enum StartOffsetMode {
	FIRST, SECOND, MIDDLE, CUSTOM
}
