package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads a file (the new version's APK, a partner app) over HTTP on a background thread,
 * reporting start, percent, stop or error, and completion with the file's path. Each download
 * gets a task id; a task is cancelled by that id, or by its app id and URL. Callbacks run on the
 * download thread.
 */
public class FileDownloader {
	/** Error codes: the server answered with an error, or the transfer failed. */
	public static final int ERROR_HTTP = 1;
	public static final int ERROR_IO = 2;

	private static final int TIMEOUT_MILLIS = 15000;
	private static FileDownloader instance;

	private final AtomicLong nextId = new AtomicLong(1);
	private final Map<Long, Task> tasks = new ConcurrentHashMap<Long, Task>();

	/** Reports for a download saved to a path. */
	public interface DownloadListener {
		void onStart(String path);

		void onProgress(String path, int percent);

		void onError(String path, int errCode);

		void onStop(String path);

		void onComplete(String path, String fileName);
	}

	/** Reports for a download known by a key. */
	public interface Callback {
		void onStart(String key);

		void onProgress(String key, int percent);

		void onCancel(String key);

		void onComplete(String key, String filePath);

		void onError(String key, int errorCode);
	}

	private FileDownloader() {
	}

	public static synchronized FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	/** A path as given, or a name under the app's cache folder. */
	private static File target(String name) {
		File f = new File(name);
		return f.isAbsolute() ? f : new File(KGCommonApplication.getAppContext().getCacheDir(), name);
	}

	/** Downloads url to the file fileName (a path, or a name in the cache folder); the task id. */
	public long download(int appId, String fileName, String url, final DownloadListener listener) {
		final File file = target(fileName);
		final String path = file.getPath();
		return start(appId, url, file, new Reporter() {
			public void started() { listener.onStart(path); }
			public void progress(int percent) { listener.onProgress(path, percent); }
			public void stopped() { listener.onStop(path); }
			public void failed(int code) { listener.onError(path, code); }
			public void completed() { listener.onComplete(path, path); }
		});
	}

	/** Downloads url to a cache file named key; chunkSize is the read buffer size (at least 8 KB). */
	public long download(int appId, final String key, String url, long chunkSize, final Callback callback) {
		final File file = target(key);
		Reporter reporter = new Reporter() {
			public void started() { callback.onStart(key); }
			public void progress(int percent) { callback.onProgress(key, percent); }
			public void stopped() { callback.onCancel(key); }
			public void failed(int code) { callback.onError(key, code); }
			public void completed() { callback.onComplete(key, file.getPath()); }
		};
		return start(appId, url, file, reporter, (int) Math.max(8192, Math.min(chunkSize, 1 << 20)));
	}

	/** Downloads url to the file fileName, reporting by key (the file name as given). */
	public long download(int appId, String fileName, String url, Callback callback) {
		return download(appId, fileName, url, 8192, callback);
	}

	public void cancel(long taskId) {
		Task task = tasks.get(taskId);
		if (task != null) {
			task.cancelled = true;
		}
	}

	public void cancel(int appId, String url) {
		for (Task task : tasks.values()) {
			if (task.appId == appId && task.url.equals(url)) {
				task.cancelled = true;
			}
		}
	}

	private long start(int appId, String url, File file, Reporter reporter) {
		return start(appId, url, file, reporter, 8192);
	}

	private long start(int appId, String url, File file, Reporter reporter, int bufferSize) {
		if (url == null) {
			return -1;
		}
		final Task task = new Task(nextId.getAndIncrement(), appId, url, file, reporter, bufferSize);
		tasks.put(task.id, task);
		new Thread(task, "FileDownloader-" + task.id).start();
		return task.id;
	}

	private interface Reporter {
		void started();

		void progress(int percent);

		void stopped();

		void failed(int code);

		void completed();
	}

	private class Task implements Runnable {
		final long id;
		final int appId;
		final String url;
		final File file;
		final Reporter reporter;
		final int bufferSize;
		volatile boolean cancelled;

		Task(long id, int appId, String url, File file, Reporter reporter, int bufferSize) {
			this.id = id;
			this.appId = appId;
			this.url = url;
			this.file = file;
			this.reporter = reporter;
			this.bufferSize = bufferSize;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				reporter.started();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT_MILLIS);
				conn.setReadTimeout(TIMEOUT_MILLIS);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					reporter.failed(ERROR_HTTP);
					return;
				}
				long total = conn.getContentLength();
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[bufferSize];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (cancelled) {
						FileUtils.closeQuietly(out);
						out = null;
						file.delete();
						reporter.stopped();
						return;
					}
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						reporter.progress(percent);
					}
				}
				out.close();
				out = null;
				reporter.completed();
			} catch (Exception e) {
				reporter.failed(ERROR_IO);
			} finally {
				FileUtils.closeQuietly(out);
				FileUtils.closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
				tasks.remove(id);
			}
		}
	}
}
