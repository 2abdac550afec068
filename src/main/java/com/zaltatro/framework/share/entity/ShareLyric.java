package com.zaltatro.framework.share.entity;

/**
 * A lyric image to share: the picture of the lyric lines and the song it comes from. Callers set
 * the public fields directly.
 */
public class ShareLyric {
    public String imagePath;
    public int[] viewSize;
    public boolean isDynamic;
    /** The lyric layout type the picture was made with. */
    public int lyricLines;
    public String hashValue;
    public long duration;
    public String fileName;
    public String songName;
    public String artistName;
    public int shareCount;
    /** Whether the share also sends the extra trace events. */
    public boolean traceExtra;
}
