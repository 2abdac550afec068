/*
 * The constant order matches the order in which LyricData.getLanguageTypes lists the available
 * kinds.
 */
package com.zaltatro.framework.lyric.data.language;

/**
 * 歌词的语种：原文、翻译、音译
 */
public enum LanguageType {
	Origin, Translation, Transliteration
}
