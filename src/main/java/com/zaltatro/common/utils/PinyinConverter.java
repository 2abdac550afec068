package com.zaltatro.common.utils;

import android.icu.text.Transliterator;

/**
 * Chinese names in pinyin for sorting and searching the song lists, through the platform's ICU
 * "Han-Latin" transliteration: lower case, tone marks dropped, one syllable a word.
 */
public class PinyinConverter {
	private static Transliterator transliterator;

	private PinyinConverter() {
	}

	private static synchronized String syllables(String text) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return transliterator.transliterate(text);
	}

	/** The whole text in pinyin, syllables joined without spaces ("周杰伦" gives "zhoujielun"). */
	public static String toPinyin(String text) {
		return syllables(text).replace(" ", "");
	}

	/** {full pinyin, the first letter of each word} ("周杰伦" gives {"zhoujielun", "zjl"}). */
	public static String[] toPinyinSegments(String text) {
		String[] words = syllables(text).trim().split("\\s+");
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		for (String word : words) {
			if (word.length() > 0) {
				full.append(word);
				initials.append(word.charAt(0));
			}
		}
		return new String[]{full.toString(), initials.toString()};
	}
}
