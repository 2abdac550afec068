/*
 * Parallel arrays for one lyric cell: a begin time per row, a begin time and delay per word, and a
 * width per row and per word. The constructor makes exactly one row. The setters replace whole
 * arrays, and the getters return the arrays themselves, so a caller that edits a returned array
 * changes this object.
 */
package com.zaltatro.framework.lyric3.cell;

/**
 * 一个歌词格子（原文或翻译）的各行时间与宽度。
 * 行开始时间是绝对时间，字开始时间相对于所在行。
 */
class RowTiming {
	private long[] rowBeginTimes;
	private long[][] wordBeginTimes;
	private long[][] wordDelays;
	/**
	 * The widths start as empty arrays rather than null, so reading them before any layout gives a
	 * length of 0.
	 */
	private float[] rowLengths = new float[0];
	private float[][] wordLengths = new float[0][];

	RowTiming(long beginTime, long[] wordBeginTimes, long[] wordDelays) {
		// Each timing array starts with one row that holds the whole line.
		this.rowBeginTimes = new long[] { beginTime };
		this.wordBeginTimes = new long[][] { wordBeginTimes };
		this.wordDelays = new long[][] { wordDelays };
	}

	long[] getRowBeginTimes() {
		return rowBeginTimes;
	}

	void setRowBeginTimes(long[] rowBeginTimes) {
		this.rowBeginTimes = rowBeginTimes;
	}

	long[][] getWordBeginTimes() {
		return wordBeginTimes;
	}

	void setWordBeginTimes(long[][] wordBeginTimes) {
		this.wordBeginTimes = wordBeginTimes;
	}

	long[][] getWordDelays() {
		return wordDelays;
	}

	void setWordDelays(long[][] wordDelays) {
		this.wordDelays = wordDelays;
	}

	/** 每行的总宽度 */
	float[] getRowLengths() {
		return rowLengths;
	}

	void setRowLengths(float[] rowLengths) {
		this.rowLengths = rowLengths;
	}

	/** 每行每个字的宽度 */
	float[][] getWordLengths() {
		return wordLengths;
	}

	void setWordLengths(float[][] wordLengths) {
		this.wordLengths = wordLengths;
	}
}
