/*
 * Process-wide holder of the current lyric. loadLyric reads an LRC file and parses it into a
 * LyricParseResult. setLyricData passes the data to every registered LyricRenderer. syncTime, or
 * setCurrentTime followed by refresh, pushes the playback time to the renderers. Renderers that
 * are LyricViewListeners get the time directly; for the others, LyricStateCalculator updates their
 * LyricData under LOCK. The renderer list is copy-on-write, so adding or removing views during a
 * refresh does not disturb the loop in progress.
 */
package com.zaltatro.framework.lyric;

import com.zaltatro.common.utils.Encryption;
import com.zaltatro.framework.lyric2.LyricViewListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 当前歌词的持有者：读歌词文件，把歌词数据交给登记的歌词视图，并按播放时间刷新它们
 */
public class LyricLock {

	/** 歌词数据的读写锁 */
	public static final Object LOCK = new Object();

	/** 最后一行没有下一行的开始时间时，按这个时长算 */
	private static final long LAST_ROW_DURATION = 5000;

	/**
	 * Captures minutes, seconds with an optional fraction, and everything after the first tag. A
	 * line like "[00:01.00][00:05.00]x" therefore keeps "[00:05.00]x" as its text. Tags such as
	 * "[ar:...]" do not match because the first field must be digits.
	 */
	private static final Pattern LRC_LINE = Pattern.compile("^\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)$");

	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static LyricLock instance;

	private final List<LyricRenderer> views = new CopyOnWriteArrayList<LyricRenderer>();
	private LyricData lyricData;
	private long currentTime;

	public static synchronized LyricLock getInstance() {
		if (instance == null) {
			instance = new LyricLock();
		}
		return instance;
	}

	/**
	 * 读 lrc 歌词文件（"[mm:ss.xx]歌词" 一行一句）。没有逐字时间，一行的时长平分给它的每个字。
	 */
	public LyricParseResult loadLyric(String path) {
		LyricParseResult result = new LyricParseResult();
		result.lyricPath = path;
		// A null path gives a failed result with no name, hash or data.
		if (path == null) {
			result.failed = true;
			return result;
		}
		File file = new File(path);
		result.lyricName = file.getName();
		try {
			byte[] bytes = readFile(file);
			String text = new String(bytes, "UTF-8");
			result.lyricSize = bytes.length;
			// The hash is taken over the decoded UTF-8 text, not over the raw bytes.
			result.lyricHash = Encryption.md5(text);
			result.lyricData = parseLrc(text);
			// A file that contains no timed lines with text parses to null and counts as failed.
			result.failed = result.lyricData == null;
			if (result.lyricData != null) {
				// Lines are counted once each. Words are counted as the tokens produced by
				// splitWords.
				for (String[] row : result.lyricData.getWords()) {
					result.validLineCount++;
					result.validWordCount += row.length;
				}
			}
		} catch (IOException e) {
			result.failed = true;
		}
		return result;
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static LyricData parseLrc(String text) {
		List<Long> times = new ArrayList<Long>();
		List<String> lines = new ArrayList<String>();
		// Lines with nothing after the timestamp, such as "[01:00.00]" alone, are dropped.
		for (String raw : text.split("\r?\n")) {
			Matcher m = LRC_LINE.matcher(raw.trim());
			if (m.matches() && m.group(3).trim().length() > 0) {
				// For example, "[01:02.50]" gives 1*60000 + 2.5*1000 = 62500 ms. A minute field
				// too large for int throws NumberFormatException, which loadLyric does not catch.
				times.add((long) (Integer.parseInt(m.group(1)) * 60000L + Double.parseDouble(m.group(2)) * 1000));
				lines.add(m.group(3).trim());
			}
		}
		// Rows keep file order and are not sorted by time.
		int n = lines.size();
		if (n == 0) {
			return null;
		}
		String[][] words = new String[n][];
		long[] rowBegin = new long[n + 1];
		long[] rowDelay = new long[n];
		long[][] wordBegin = new long[n][];
		long[][] wordDelay = new long[n][];
		for (int i = 0; i < n; i++) {
			rowBegin[i] = times.get(i);
		}
		// The last row has no following start time, so it gets the fixed LAST_ROW_DURATION.
		rowBegin[n] = rowBegin[n - 1] + LAST_ROW_DURATION;
		for (int i = 0; i < n; i++) {
			// Clamped to at least 1 ms, so repeated or decreasing timestamps still give a positive
			// row duration.
			rowDelay[i] = Math.max(1, rowBegin[i + 1] - rowBegin[i]);
			words[i] = splitWords(lines.get(i));
			int count = words[i].length;
			wordBegin[i] = new long[count + 1];
			wordDelay[i] = new long[count];
			for (int j = 0; j < count; j++) {
				// Integer division spreads the row evenly and carries the rounding into the
				// delays. A 1000 ms row with 3 words gets begins 0, 333, 666 and delays 333, 333,
				// 334, which sum to exactly 1000. The count is at least 1 because the text is
				// non-empty after trimming.
				wordBegin[i][j] = rowDelay[i] * j / count;
				wordDelay[i][j] = rowDelay[i] * (j + 1) / count - wordBegin[i][j];
			}
			// The extra final entry marks the row's end and equals its duration.
			wordBegin[i][count] = rowDelay[i];
		}
		return new LyricData(words, rowBegin, rowDelay, wordBegin, wordDelay);
	}

	/** 汉字一字一词，连着的字母数字（连同其后的空格）一词 */
	private static String[] splitWords(String line) {
		List<String> words = new ArrayList<String>();
		// Letters and digits group into one word with any trailing spaces; every other visible
		// character is its own word. "Hello world 你好" splits into "Hello ", "world ", "你", "好".
		Matcher m = Pattern.compile("[A-Za-z0-9']+\\s*|\\S\\s*|\\s+").matcher(line);
		while (m.find()) {
			words.add(m.group());
		}
		return words.toArray(new String[words.size()]);
	}

	public void setLyricData(LyricData data) {
		// Only the swap happens under LOCK; views are notified after the lock is released.
		synchronized (LOCK) {
			lyricData = data;
		}
		for (LyricRenderer view : views) {
			view.setLyricData(data);
		}
	}

	public void addLyricView(LyricRenderer view) {
		// Null and duplicate registrations are ignored. A newly added view immediately gets the
		// current data, which may be null.
		if (view == null || views.contains(view)) {
			return;
		}
		views.add(view);
		view.setLyricData(lyricData);
	}

	public void removeLyricView(LyricRenderer view) {
		views.remove(view);
	}

	/** 播放到 time（毫秒）；refresh 时交给各视图 */
	public void setCurrentTime(long time) {
		// This only stores the time; no view changes until refresh runs.
		currentTime = time;
	}

	public void syncTime(long time) {
		setCurrentTime(time);
		refresh();
	}

	public void refresh() {
		for (LyricRenderer view : views) {
			if (view instanceof LyricViewListener) {
				((LyricViewListener) view).onTimeUpdate(currentTime);
			} else {
				// LOCK is held for each view's update so the state calculation does not overlap
				// setLyricData or onAppExit replacing the data.
				synchronized (LOCK) {
					LyricStateCalculator.updateLyricState(view.getLyricData(), currentTime, view.getPen(),
							view.getRowHeight(), view.getTextSize(), view.getTextSize());
				}
			}
		}
	}

	public void onAppExit() {
		for (LyricRenderer view : views) {
			// Views release their data before the list is cleared, and the held data is nulled
			// last, under LOCK.
			view.releaseLyricData();
		}
		views.clear();
		synchronized (LOCK) {
			lyricData = null;
		}
	}
}
