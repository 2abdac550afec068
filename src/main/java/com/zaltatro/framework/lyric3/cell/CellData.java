/*
 * The text of one language within a lyric line. The words start as a single row, and setWords can
 * replace them with a wrapped split. The RowTiming is passed in by the caller and carries the
 * times.
 */
package com.zaltatro.framework.lyric3.cell;

import com.zaltatro.framework.lyric.data.language.LanguageType;

/**
 * 歌词行里的一个语种：它的字（按折行分成若干行）和时间
 */
class CellData {
	final LanguageType language;
	final RowTiming rowTiming;
	/**
	 * Starts at 1 to match the single row the constructor builds. Nothing in this class changes it
	 * when setWords replaces the rows.
	 */
	int rowCount = 1;
	private String[][] words;

	CellData(LanguageType language, String[] words, RowTiming rowTiming) {
		this.language = language;
		this.words = new String[][] { words };
		this.rowTiming = rowTiming;
	}

	String[][] getWords() {
		return words;
	}

	void setWords(String[][] words) {
		this.words = words;
	}

	/** 每行的字连起来 */
	String[] getRowTexts() {
		String[] texts = new String[words.length];
		// Joins each row with no separator, so {{"a","b"},{"c"}} gives {"ab","c"}.
		for (int i = 0; i < words.length; i++) {
			StringBuilder sb = new StringBuilder();
			for (String w : words[i]) {
				sb.append(w);
			}
			texts[i] = sb.toString();
		}
		return texts;
	}
}
