package com.zaltatro.android.lyric.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.framework.lyric.LyricLock;
import com.zaltatro.framework.lyric.LyricParseResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 取一首歌的歌词：先找歌词目录里的文件，没有就从歌词服务器按 hash 下载（lrc 文本）并存进歌词目录，
 * 读成歌词数据后在主线程回调
 */
public class LyricLoader {

	public interface Callback {
		void onLyricLoaded(LyricParseResult info);

		void onLyricFail(Exception e, int netCode);

		void onLocalLyricLoaded(LyricParseResult info);

		void onLoadStart();
	}

	/** 歌词服务器的查询地址，参数 hash、keyword（歌手 - 歌名）、duration（毫秒） */
	public static final String LYRIC_SEARCH_URL = "http://lyrics.service.example/lyric/v1/search";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param lyricPath 已知的本地歌词文件，有则直接读
	 * @param hash 歌曲 hash，空时取 song 的
	 * @param duration 歌曲时长（毫秒），0 时取 song 的
	 */
	public void loadLyric(final String artistName, final String trackName, final String lyricPath, final String hash,
			final long duration, final KGSong song, final Callback callback) {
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
				String keyword = artistName + " - " + trackName;
				File file = new File(StoragePaths.LYRICS_DIR, keyword.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc");
				if (file.exists()) {
					deliver(LyricLock.getInstance().loadLyric(file.getPath()), callback);
					return;
				}
				String songHash = TextUtils.isEmpty(hash) && song != null ? song.getHashValue() : hash;
				long songDuration = duration == 0 && song != null ? song.getDuration() : duration;
				int code = 0;
				try {
					URL url = new URL(LYRIC_SEARCH_URL + "?hash=" + URLEncoder.encode(String.valueOf(songHash), "UTF-8")
							+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&duration=" + songDuration);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						throw new IOException("lyric server answered " + code);
					}
					byte[] body = readAll(conn.getInputStream());
					conn.disconnect();
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(body);
					} finally {
						out.close();
					}
					deliver(LyricLock.getInstance().loadLyric(file.getPath()), callback);
				} catch (final IOException e) {
					final int netCode = code;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLyricFail(e, netCode);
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
				if (info.failed) {
					callback.onLyricFail(new IOException("unreadable lyric " + info.lyricPath), 0);
				} else {
					callback.onLyricLoaded(info);
				}
			}
		});
	}

	private void deliverLocal(final LyricParseResult info, final Callback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLocalLyricLoaded(info);
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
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
}
