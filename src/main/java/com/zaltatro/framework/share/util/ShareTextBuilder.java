/*
 * Holds a fixed package download address, a share image address and share message templates, and
 * fills a template's %d with a song count.
 */
package com.zaltatro.framework.share.util;

public class ShareTextBuilder {
	private static String packageUrl="http://download.musicapp.example/index.php?r=home/package";
	private static String shareImageUrl = "http://imge.musicapp.example/mcommon/20140109/20140109151621304018.jpg";
    private static String shareTextFull = "我使用@悦听音乐 一键免费匹配了%d首歌的词图，离线也可享受精彩视觉音乐啦，你也来尝试一下吧。（来自#悦听音乐安卓版#）";
    private static String shareTextPlain = "我使用悦听音乐一键免费匹配了%d首歌的词图，离线也可享受精彩视觉音乐啦，你也来尝试一下吧。（来自#悦听音乐安卓版#）";
    private static String shareTextShort = "我使用悦听音乐一键免费匹配了%d首歌的词图";
    private static String shareTextNoFooter = "我使用悦听音乐一键免费匹配了%d首歌的词图，离线也可享受精彩视觉音乐啦。";
    /**
     * Fallback template for unrecognised types; it is the same text as type 1.
     */
    private static String shareTextDefault = shareTextFull;
    
    public static String getPackageUrl(int fmId) {
    	return packageUrl;
    }

    /**
     * Types 1 to 4 each pick a template, and any other value uses the default. For example, type 3
     * with count 12 gives the short template with 12 in place of %d.
     */
    public static String buildShareText(int type, int totalCount) {
    	if (type == 1) {
			return String.format(shareTextFull, totalCount);
		}
		if (type == 2) {
			return String.format(shareTextPlain, totalCount);
		}
		if (type == 3) {
			return String.format(shareTextShort, totalCount);
		}
		if (type == 4) {
			return String.format(shareTextNoFooter, totalCount);
		}
		return String.format(shareTextDefault, totalCount);
    }
}
