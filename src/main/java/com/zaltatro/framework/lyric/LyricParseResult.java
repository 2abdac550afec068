/*
 * Plain result holder that LyricLock.loadLyric fills. Whenever loadLyric marks a result as failed,
 * lyricData is null.
 */
package com.zaltatro.framework.lyric;

/**
 * 读歌词文件的结果
 */
public class LyricParseResult {
	public LyricData lyricData;
	/** 读不到或解析不了 */
	public boolean failed;
	public String lyricPath;
	public String lyricName;
	/** 歌词文件内容的 md5 */
	public String lyricHash;
	public String fileHash;
	/** 有字的歌词字数、行数 */
	public int validWordCount;
	public int validLineCount;
	/** 歌词文件字节数 */
	public long lyricSize;
}
