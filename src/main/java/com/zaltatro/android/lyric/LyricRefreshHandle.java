package com.zaltatro.android.lyric;

/**
 * Broadcast actions about the playing song's lyric, sent by the lyric service
 * (LyrAndAvatarOperation) to the screens that show lyrics.
 */
public class LyricRefreshHandle {

	/** LyricLock holds new lyric data. */
	public static final String ACTION_LYRIC_DATA_CHANGED = "com.zaltatro.android.lyric.action.DATA_CHANGED";

	/** A lyric load has started for the playing song. */
	public static final String ACTION_LYRIC_START_LOAD = "com.zaltatro.android.lyric.action.START_LOAD";

	/** The lyric views should redraw at the current time. */
	public static final String ACTION_LYRIC_REFRESH = "com.zaltatro.android.lyric.action.REFRESH";
}
