/*
 * Holds one song's lyric text and timing arrays, plus playback and drawing state that callers
 * update through the setters while drawing. The text and timing arrays are fixed at construction.
 * The translation and transliteration rows are not constructor arguments; here they are filled
 * only when an instance is rebuilt from a Parcel, and getLanguageTypes reports which of them
 * exist. Parceling keeps the text rows, all timing arrays, and only three pieces of state: row
 * index, word index and current time.
 */
package com.zaltatro.framework.lyric;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.lyric.data.language.LanguageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 一首歌的歌词：每行的字和时间，以及绘制时的播放状态。
 * rowBeginTimes 是各行的绝对开始时间，比行数多一项（最后一行的结束）；
 * wordBeginTimes[i] 是第 i 行各字相对行开始的时间，比字数多一项（行的结束）；
 * wordDelayTimes[i] 是各字的时长。
 */
public class LyricData implements Parcelable {
	/**
	 * words[i] holds row i's words, and the per-word time arrays are indexed the same way, so
	 * words[i].length should match wordDelayTimes[i].length.
	 */
	private final String[][] words;
	private String[][] translateWords;
	private String[][] transliterationWords;
	private final long[] rowBeginTimes;
	private final long[] rowDelayTimes;
	private final long[][] wordBeginTimes;
	private final long[][] wordDelayTimes;

	/**
	 * Playback and drawing state. Of these fields, only rowIndex, wordIndex and currentTime
	 * survive writeToParcel; the rest come back at their Java defaults.
	 */
	private int rowIndex;
	private int wordIndex;
	private boolean moving;
	private long rowTimeDelay;
	private long firstInRowTime;
	private long wordTimeDelay;
	private boolean rowChanging;
	private boolean rowChanged;
	private float moveX;
	private float moveY;
	private long currentTime;
	private float currentTextSize;

	public LyricData(String[][] words, long[] rowBeginTimes, long[] rowDelayTimes, long[][] wordBeginTimes,
			long[][] wordDelayTimes) {
		this.words = words;
		this.rowBeginTimes = rowBeginTimes;
		this.rowDelayTimes = rowDelayTimes;
		this.wordBeginTimes = wordBeginTimes;
		this.wordDelayTimes = wordDelayTimes;
	}

	public String[][] getWords() {
		return words;
	}

	public String[][] getTranslateWords() {
		return translateWords;
	}

	public String[][] getTransliterationWords() {
		return transliterationWords;
	}

	public long[] getRowBeginTimes() {
		return rowBeginTimes;
	}

	public long[] getRowDelayTimes() {
		return rowDelayTimes;
	}

	public long[][] getWordBeginTimes() {
		return wordBeginTimes;
	}

	public long[][] getWordDelayTimes() {
		return wordDelayTimes;
	}

	/** 第一行的开始时间 */
	public long getStartTime() {
		// With no rows this returns 0 instead of failing on index 0.
		return rowBeginTimes.length > 0 ? rowBeginTimes[0] : 0;
	}

	public List<LanguageType> getLanguageTypes() {
		// Capacity 3 covers every language type. Origin is always listed first, then Translation,
		// then Transliteration, each only when its rows are non-null.
		List<LanguageType> types = new ArrayList<LanguageType>(3);
		types.add(LanguageType.Origin);
		if (translateWords != null) {
			types.add(LanguageType.Translation);
		}
		if (transliterationWords != null) {
			types.add(LanguageType.Transliteration);
		}
		return types;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getWordIndex() {
		return wordIndex;
	}

	public void setWordIndex(int wordIndex) {
		this.wordIndex = wordIndex;
	}

	public boolean isMoving() {
		return moving;
	}

	public long getRowTimeDelay() {
		return rowTimeDelay;
	}

	public void setRowTimeDelay(long rowTimeDelay) {
		this.rowTimeDelay = rowTimeDelay;
	}

	public long getFirstInRowTime() {
		return firstInRowTime;
	}

	public void setFirstInRowTime(long firstInRowTime) {
		this.firstInRowTime = firstInRowTime;
	}

	public long getWordTimeDelay() {
		return wordTimeDelay;
	}

	public void setWordTimeDelay(long wordTimeDelay) {
		this.wordTimeDelay = wordTimeDelay;
	}

	public boolean isRowChanging() {
		return rowChanging;
	}

	public void setRowChanging(boolean rowChanging) {
		this.rowChanging = rowChanging;
	}

	public boolean isRowChanged() {
		return rowChanged;
	}

	public void setRowChanged(boolean rowChanged) {
		this.rowChanged = rowChanged;
	}

	public float getMoveX() {
		return moveX;
	}

	public void setMoveX(float moveX) {
		this.moveX = moveX;
	}

	public float getMoveY() {
		return moveY;
	}

	public void setMoveY(float moveY) {
		this.moveY = moveY;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public void setCurrentTextSize(float currentTextSize) {
		this.currentTextSize = currentTextSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in CREATOR exactly, because a Parcel has
		// no field names.
		writeRows(dest, words);
		writeRows(dest, translateWords);
		writeRows(dest, transliterationWords);
		dest.writeLongArray(rowBeginTimes);
		dest.writeLongArray(rowDelayTimes);
		writeTimes(dest, wordBeginTimes);
		writeTimes(dest, wordDelayTimes);
		dest.writeInt(rowIndex);
		dest.writeInt(wordIndex);
		dest.writeLong(currentTime);
	}

	private static void writeRows(Parcel dest, String[][] rows) {
		// A count of -1 marks a null array, so it stays distinct from an empty one (count 0) and
		// readRows can restore null.
		dest.writeInt(rows == null ? -1 : rows.length);
		if (rows != null) {
			for (String[] row : rows) {
				dest.writeStringArray(row);
			}
		}
	}

	private static String[][] readRows(Parcel in) {
		int n = in.readInt();
		if (n < 0) {
			return null;
		}
		String[][] rows = new String[n][];
		for (int i = 0; i < n; i++) {
			rows[i] = in.createStringArray();
		}
		return rows;
	}

	private static void writeTimes(Parcel dest, long[][] rows) {
		// The length is read with no null check, so both word time arrays must be non-null before
		// parceling.
		dest.writeInt(rows.length);
		for (long[] row : rows) {
			dest.writeLongArray(row);
		}
	}

	private static long[][] readTimes(Parcel in) {
		// The row count comes first, then one long array per row, mirroring writeTimes.
		long[][] rows = new long[in.readInt()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = in.createLongArray();
		}
		return rows;
	}

	public static final Creator<LyricData> CREATOR = new Creator<LyricData>() {
		@Override
		public LyricData createFromParcel(Parcel in) {
			String[][] words = readRows(in);
			String[][] translate = readRows(in);
			String[][] transliteration = readRows(in);
			// Java evaluates arguments left to right, so the parcel is consumed in write order:
			// row begins, row delays, word begins, then word delays.
			LyricData data = new LyricData(words, in.createLongArray(), in.createLongArray(), readTimes(in),
					readTimes(in));
			// The two language row sets are assigned directly because LyricData has no setters for
			// them.
			data.translateWords = translate;
			data.transliterationWords = transliteration;
			// These three reads must follow the arrays, matching the final writes in
			// writeToParcel.
			data.rowIndex = in.readInt();
			data.wordIndex = in.readInt();
			data.currentTime = in.readLong();
			return data;
		}

		@Override
		public LyricData[] newArray(int size) {
			return new LyricData[size];
		}
	};
}
