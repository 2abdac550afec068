/*
 * loadLyric posts onLoadStart to the main thread, then does all file and network work on a new
 * thread and posts one result back through the main handler. Sources are tried in order: the given
 * lyricPath, then a file in the lyrics directory named from artist and track, then a download. A
 * file read from lyricPath is reported through onLocalLyricLoaded and the other two sources
 * through onLyricLoaded. Parse failures and download errors both go to onLyricFail.
 */
package com.zaltatro.android.lyric.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.lyric.LyricFileDownloader;
import com.zaltatro.framework.lyric.LyricLock;
import com.zaltatro.framework.lyric.LyricParseResult;

import java.io.File;
import java.io.IOException;

/**
 * 取一首歌的歌词：先找歌词目录里的文件，没有就用 LyricFileDownloader 从歌词服务器下载到歌词目录，
 * 读成歌词数据后在主线程回调
 */
public class LyricLoader {

	public interface Callback {
		void onLyricLoaded(LyricParseResult info);

		void onLyricFail(Exception e, int netCode);

		void onLocalLyricLoaded(LyricParseResult info);

		void onLoadStart();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param lyricPath 已知的本地歌词文件，有则直接读
	 * @param hash 歌曲 hash，空时取 song 的
	 * @param duration 歌曲时长（毫秒），0 时取 song 的
	 */
	public void loadLyric(final String artistName, final String trackName, final String lyricPath, final String hash,
			final long duration, final KGSong song, final Callback callback) {
		// Posted before the worker starts, and both posts go to the same main looper in order, so
		// onLoadStart always runs before the result callback.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoadStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(lyricPath) && new File(lyricPath).exists()) {
					deliverLocal(LyricLock.getInstance().loadLyric(lyricPath), callback);
					return;
				}
				// A null artist or track appears here as the text "null".
				String keyword = artistName + " - " + trackName;
				// Characters not allowed in file names become underscores. For example, "AC/DC -
				// Back: In" becomes "AC_DC - Back_ In.lrc".
				File file = new File(StoragePaths.LYRICS_DIR, keyword.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc");
				if (file.exists()) {
					deliver(LyricLock.getInstance().loadLyric(file.getPath()), callback);
					return;
				}
				// An empty hash or a zero duration falls back to the song's value; with no song,
				// the given values are used as they are.
				String songHash = TextUtils.isEmpty(hash) && song != null ? song.getHashValue() : hash;
				long songDuration = duration == 0 && song != null ? song.getDuration() : duration;
				LyricFileDownloader downloader = new LyricFileDownloader(KGCommonApplication.getContext(), keyword,
						songDuration, songHash, keyword, 0, 0);
				if (downloader.isSuccess()) {
					deliver(LyricLock.getInstance().loadLyric(downloader.getLyricPath()), callback);
				} else {
					final int errorType = downloader.getErrorType();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// netCode carries the downloader's error type, whereas a parse failure
							// passes 0.
							callback.onLyricFail(new IOException("lyric download failed: " + errorType), errorType);
						}
					});
				}
			}
		}, "lyric-loader").start();
	}

	private void deliver(final LyricParseResult info, final Callback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// failed selects the failure callback, reporting the path that could not be read.
				if (info.failed) {
					callback.onLyricFail(new IOException("unreadable lyric " + info.lyricPath), 0);
				} else {
					callback.onLyricLoaded(info);
				}
			}
		});
	}

	/**
	 * Same as deliver, but a success goes to onLocalLyricLoaded; it is used only for the file
	 * passed in as lyricPath.
	 */
	private void deliverLocal(final LyricParseResult info, final Callback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (info.failed) {
					callback.onLyricFail(new IOException("unreadable lyric " + info.lyricPath), 0);
				} else {
					callback.onLocalLyricLoaded(info);
				}
			}
		});
	}
}
