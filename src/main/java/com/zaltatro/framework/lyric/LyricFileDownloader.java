/*
 * Produces one song's lyric file. It either saves text it was given or fetches the text over HTTP,
 * then writes it to a .lrc file. The work is lazy: the first call to any result getter runs
 * download() on the caller's thread, and every later call returns the stored outcome.
 * setUpdateTask and setOldLyricPath only take effect if called before that first getter. cancel()
 * sets a volatile flag that is checked while the response is read and again before the file is
 * written.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.RequestDelayInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 下载一首歌的歌词文件（lrc 文本）到歌词目录。下载在第一次读结果时进行（在调用者的线程上），
 * 之前可以设置更新标记和旧歌词路径：更新时写回旧文件。
 */
public class LyricFileDownloader {

	/** 歌词服务器的查询地址，参数 hash、keyword（歌手 - 歌名）、duration（毫秒） */
	public static final String SEARCH_URL = "http://lyrics.service.example/lyric/v1/search";

	/**
	 * errorType stays at this value when the download succeeds.
	 */
	public static final int ERROR_NONE = 0;
	/** 连不上或读不完 */
	public static final int ERROR_NETWORK = 1;
	/** 服务器没有这首歌的歌词 */
	public static final int ERROR_NOT_FOUND = 2;
	/** 歌词写不进存储 */
	public static final int ERROR_SAVE = 3;
	/** 下载被取消 */
	public static final int ERROR_CANCELLED = 4;

	public static final int STATE_IDLE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DONE = 2;

	private final String key;
	private final long time;
	private final String hash;
	private final String fileName;
	private final String tempLyricData;
	private final int requestType;
	private final int requestSource;
	private boolean updateTask;
	private String oldLyricPath;

	private volatile boolean cancelled;
	/**
	 * Volatile, so getState can be polled from another thread without waiting on download's lock.
	 */
	private volatile int state = STATE_IDLE;
	private String lyricPath;
	private boolean success;
	private boolean fromCache;
	private int errorType = ERROR_NONE;
	private RequestDelayInfo requestDelayInfo;

	public LyricFileDownloader(Context context, String key, long time, String hash, String fileName, int requestType,
			int requestSource) {
		this(context, key, time, hash, fileName, null, requestType, requestSource, false, false);
	}

	/**
	 * @param tempLyricData 已有的歌词文本，给出时直接存为歌词文件，不再请求
	 */
	public LyricFileDownloader(Context context, String key, long time, String hash, String fileName,
			String tempLyricData, int requestType, int requestSource, boolean tempLyric, boolean fromCache) {
		this.key = key;
		this.time = time;
		this.hash = hash;
		// An empty file name falls back to the key for the saved file's name.
		this.fileName = TextUtils.isEmpty(fileName) ? key : fileName;
		this.tempLyricData = tempLyricData;
		this.requestType = requestType;
		this.requestSource = requestSource;
		// Cache origin is reported only when both the tempLyric flag and the fromCache flag are
		// true.
		this.fromCache = tempLyric && fromCache;
	}

	public void setUpdateTask(boolean updateTask) {
		this.updateTask = updateTask;
	}

	public void setOldLyricPath(String oldLyricPath) {
		this.oldLyricPath = oldLyricPath;
	}

	public void cancel() {
		cancelled = true;
	}

	public int getState() {
		return state;
	}

	public String getLyricPath() {
		// Each result getter triggers download(). Only the first call does any work; the others
		// read the stored result.
		download();
		return lyricPath;
	}

	public boolean isSuccess() {
		download();
		return success;
	}

	public boolean isFromCache() {
		download();
		return fromCache;
	}

	public RequestDelayInfo getRequestDelayInfo() {
		download();
		return requestDelayInfo;
	}

	public int getErrorType() {
		download();
		return errorType;
	}

	private synchronized void download() {
		// Because the method is synchronized, a concurrent caller waits for the running download
		// and then sees STATE_DONE here. A finished run, failed or not, is never repeated.
		if (state != STATE_IDLE) {
			return;
		}
		state = STATE_DOWNLOADING;
		try {
			// An update with a known old path overwrites that file. Otherwise \ / : * ? " < > | in
			// the name become underscores, so "A/B: C" is saved as "A_B_ C.lrc" in the lyrics
			// directory.
			File target = updateTask && !TextUtils.isEmpty(oldLyricPath) ? new File(oldLyricPath)
					: new File(StoragePaths.LYRICS_DIR, fileName.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc");
			byte[] lyric;
			if (!TextUtils.isEmpty(tempLyricData)) {
				// Text that was supplied skips the network entirely and is saved as UTF-8 bytes.
				lyric = tempLyricData.getBytes("UTF-8");
			} else {
				lyric = request();
			}
			// Null means request() already set errorType to NOT_FOUND or NETWORK.
			if (lyric == null) {
				return;
			}
			// A cancelled read can still return partial bytes. Checking here drops them, so no
			// file is written after a cancel.
			if (cancelled) {
				errorType = ERROR_CANCELLED;
				return;
			}
			try {
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				try {
					out.write(lyric);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// Write failures are reported as SAVE. Exceptions from request() and from encoding
				// fall through to the outer catch as NETWORK instead.
				errorType = ERROR_SAVE;
				return;
			}
			lyricPath = target.getPath();
			success = true;
		} catch (IOException e) {
			errorType = ERROR_NETWORK;
		} finally {
			// Runs on every path, including the early returns, so the state always ends at DONE
			// and download never runs again.
			state = STATE_DONE;
		}
	}

	/** @return 歌词文本；没有时为 null，errorType 说明原因 */
	private byte[] request() throws IOException {
		// The measured delay runs from here until the status code arrives, so it covers connecting
		// and receiving the headers.
		long start = System.currentTimeMillis();
		// String.valueOf turns a null hash or key into the text "null", so URLEncoder never
		// receives null.
		URL url = new URL(SEARCH_URL + "?hash=" + URLEncoder.encode(String.valueOf(hash), "UTF-8") + "&keyword="
				+ URLEncoder.encode(String.valueOf(key), "UTF-8") + "&duration=" + time + "&type=" + requestType
				+ "&source=" + requestSource);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			int code = conn.getResponseCode();
			// Timing is recorded before the status checks, so 404 and other error responses still
			// report a delay. If getResponseCode throws, requestDelayInfo stays null.
			requestDelayInfo = new RequestDelayInfo();
			requestDelayInfo.setMethod("GET");
			requestDelayInfo.setServerIp(url.getHost());
			requestDelayInfo.setDelayMillis(System.currentTimeMillis() - start);
			// 404 maps to NOT_FOUND. Any other status except 200 maps to NETWORK.
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				errorType = ERROR_NOT_FOUND;
				return null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				errorType = ERROR_NETWORK;
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// Reading stops at end of stream or on cancellation. The bytes read so far are
				// returned, and download() discards them if cancelled.
				while ((n = in.read(buf)) > 0 && !cancelled) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// The connection is disconnected even when reading throws.
			conn.disconnect();
		}
	}
}
