/*
 * Downloads one file over HTTP into a temporary file on a worker thread and reports state,
 * progress and outcome to an Engine.Callback under the file key. start() stores the task
 * parameters, builds an HttpFetcher for the first URL and runs downloadBody() on a new thread.
 * downloadBody() reads the body in 16 KB chunks, writes each one with writeChunk() at the running
 * offset and then sends a progress report. Every method that touches shared state is synchronized
 * and takes the fetcher the thread was started with. Once stop() or a later start() replaces that
 * field, the thread's writes are refused and its notifications are dropped, so only the current
 * run reaches the file and the callback.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileTaskParams;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadTask2 {
	
	/**
	 * The current run's fetcher, against which each worker-thread call is compared by identity; it
	 * is null after stop().
	 */
	private HttpFetcher fetcher;
	private FileTaskParams downloadKey;
	private Engine.Callback callback;
	private String tempPath;
	private boolean monthlyPay;
	private SpeedMeter speedMeter = new SpeedMeter();
	/**
	 * Bytes in the open output file, kept equal to the next expected offset so that chunks can
	 * only be appended in order.
	 */
	private long writtenBytes;
	private RandomAccessFile outputFile;
	private String fileKey;
	
	public DownloadTask2(String fileKey ,String tempPath, boolean monthlyPay,Engine.Callback callback) {
		this.fileKey = fileKey;
		this.tempPath = tempPath;
		this.monthlyPay = monthlyPay;
		this.callback = callback;
	}
	
	/**
	 * Always returns true; the download result arrives only through the callback. Calling it again
	 * replaces the fetcher, so any later calls from an earlier thread no longer match and are
	 * ignored.
	 */
	public synchronized boolean start(FileTaskParams keyDetail) {
		boolean result = true;
		this.downloadKey = keyDetail;
		boolean mIsCmwap = NetworkUtils.isCmwap(KGCommonApplication.getAppContext());
		String url = null;
		String[] urls = keyDetail.getDownUrls();
		// With no URLs the fetcher gets a null url, and downloadBody() returns at once because
		// getUrl() finds none.
		if(urls != null && urls.length >0){
			url = urls[0];
		}
		final HttpFetcher http = new HttpFetcher(mIsCmwap, this.monthlyPay,url);
		this.fetcher = http;
		// This does nothing if the meter is already running; stop() resets it, so the next start()
		// begins a fresh measurement.
		this.speedMeter.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				runTask(http);
			}
		}).start();
		return result;
	}
	
	/**
	 * This runs under the task's lock, so once the field is cleared, the worker's next
	 * synchronized calls see a mismatch and the failure the closed connection causes is not
	 * reported.
	 */
	public synchronized void stop() {
		if (this.fetcher != null) {
			try {
				this.fetcher.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.fetcher = null;

			closeFile();
			this.speedMeter.reset();
		}
	}
	
	private void runTask(HttpFetcher http) {
		try {
			downloadBody(http);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean downloadBody(HttpFetcher http) {
		// getUrl() returns null once this run has been superseded, so a stopped task never sends
		// its request.
		String url = getUrl(http);
		if (TextUtils.isEmpty(url))
			return false;
		try {
			HttpResponseData resp = http.fetch(url); // 执行http请求
			if ((resp == null) || (resp.getResponseCode() != 200)) {
				notifyFailed(http, 103);
				return false;
			}
			// 长度校验
			if (!checkFileSize(http,resp.getContentLength())) {
				notifyFailed(http, 102);
				return false;
			}
			// 开始下载
			notifyState(http, FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING);
			// Offsets restart at 0 on every run, so the first writeChunk() cuts any earlier
			// temp-file content to zero length instead of resuming from it.
			long totalBytes = 0;
			InputStream inputStream = resp.getInputStream();
			try {
				byte[] buffer = new byte[16384];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					if (!writeChunk(http,totalBytes, buffer, len)) {
						notifyFailed(http, 104);
						return false;
					}
					totalBytes += len;
					notifyProgress(http,totalBytes);
				}
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			// Success requires the byte count to equal the expected size. Otherwise the method
			// reports a network error and returns false.
			if (totalBytes == getExpectedSize(http)) {
				notifySucceeded(http);
				return true;
			}
			notifyFailed(http, 103);
		} catch (Exception e) {
			e.printStackTrace();
			notifyFailed(http, 103);
		}
		return false;
	}
	
	private synchronized String getUrl(HttpFetcher http) {
		String url = null;
		// Always takes the first URL; other entries in the list are never tried.
		if (this.fetcher == http && this.downloadKey != null && this.downloadKey.hasDownUrls()) {
			url = this.downloadKey.getDownUrls()[0];
		}
		return url;
	}
	
	private synchronized long getExpectedSize(HttpFetcher http) {
		long size = 0L;
		if ((this.fetcher == http) && (this.downloadKey != null)) {
			size = this.downloadKey.getFileSize();
		}
		return size;
	}
	
	/**
	 * A stored size of 0 means the size is unknown, so the server's length is adopted and becomes
	 * the target of the final byte-count check. For example, 0 becomes 5,000,000, and the body
	 * must then yield exactly 5,000,000 bytes. A known size must match exactly.
	 */
	private synchronized boolean checkFileSize(HttpFetcher http,long fileSize) {
		if ((this.fetcher != http) || (this.downloadKey == null)) {
			return false;
		}
		boolean isEqual = true;
		if (this.downloadKey.getFileSize() == 0) {
			this.downloadKey.setFileSize(fileSize);
			isEqual = true;
		} else if (this.downloadKey.getFileSize() != fileSize) {
			isEqual = false;
		}
		return isEqual;
	}
	
	private synchronized boolean writeChunk(HttpFetcher http,long offset,
			byte[] inputBuf, int length) throws IOException {
		if (this.fetcher == http) {
			// The first chunk opens the temp file read-write and truncates it to the offset so
			// that stale bytes beyond it are dropped. A file shorter than the offset makes the
			// chunk fail. Nulling tempFile hands ownership to outputFile, so the finally block
			// closes the file only on the early-return path.
			if (this.outputFile == null) {
				RandomAccessFile tempFile = new RandomAccessFile(this.tempPath, "rw");
				try {
					long tempLen = tempFile.length();
					if (tempLen < offset)
						return false;
					if (tempLen > offset) {
						tempFile.setLength(offset);
					}
					this.outputFile = tempFile;
					tempFile = null;
					this.writtenBytes = this.outputFile.length();
				} finally {
					if (tempFile != null) {
						tempFile.close();
					}
				}
			}
			// Refuses gaps and overlaps: for example, after 32,768 bytes have been written, a
			// chunk at offset 16,384 is rejected.
			if (this.writtenBytes != offset) {
				return false;
			}
			this.outputFile.write(inputBuf, 0, length); // 把数据从inputBuf写入临时文件
			this.writtenBytes += length;
			this.speedMeter.addBytes(length);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Not synchronized itself; every caller holds the task's lock. Resetting writtenBytes makes
	 * the next run reopen and truncate the file.
	 */
	private void closeFile() {
		if (this.outputFile != null) {
			try {
				this.outputFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.outputFile = null;
		}
		this.writtenBytes = 0L;
	}
	
	/**
	 * tick() recomputes speeds only about once a second, so reports within the same second repeat
	 * the same figures. The now and recent speeds both carry the recent value.
	 */
	private synchronized void notifyProgress(HttpFetcher http,long downloadSize) {
		if ((this.fetcher != http) || (this.downloadKey == null)) {
			return;
		}
		DownloadStatusInfo statusInfo = new DownloadStatusInfo();
		statusInfo.setKey(this.fileKey);
		statusInfo.setFileSize(this.downloadKey.getFileSize());
		statusInfo.setDownloadSize(downloadSize);
		statusInfo.setState(FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal());
		this.speedMeter.tick();
		statusInfo.setSpeedAvg(this.speedMeter.getAvgSpeed());
		statusInfo.setSpeedNow(this.speedMeter.getRecentSpeed());
		statusInfo.setSpeedRecent(this.speedMeter.getRecentSpeed());
		this.callback.onStatusChanged(this.fileKey, statusInfo);
	}
	
	// reason：103网络错误；102文件大小异常；104写入文件失败
	private synchronized void notifyFailed(HttpFetcher http,int reason) {
		DownloadStateInfo stateInfo = new DownloadStateInfo();
		stateInfo.setKey(this.fileKey);
		stateInfo.setState(FileDownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
		stateInfo.setError(reason);
		// The event is built in every case, but only the current run closes the file and reports;
		// a superseded thread fails silently.
		if (this.fetcher == http) {
			closeFile();
			this.callback.onStateChanged(this.fileKey, stateInfo);
		}
	}
	
	private synchronized void notifySucceeded(HttpFetcher http) {
		DownloadStateInfo stateInfo = new DownloadStateInfo();
		stateInfo.setKey(this.fileKey);
		stateInfo.setState(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal());
		stateInfo.setError(0);
		if (this.fetcher == http) {
			// Forcing an update folds in the bytes counted since the last tick, so the final
			// average covers the whole transfer.
			this.speedMeter.forceUpdate();
			stateInfo.createStatistics();
			stateInfo.getStatistics().setFileSize(this.downloadKey.getFileSize());
			stateInfo.getStatistics().setAvgSpeed(this.speedMeter.getAvgSpeed());
			closeFile();
			this.callback.onStateChanged(this.fileKey, stateInfo);
		}
	}
	
	private synchronized void notifyState(HttpFetcher http, FileDownloadState state) {
		DownloadStateInfo stateInfo = new DownloadStateInfo();
		stateInfo.setKey(this.fileKey);
		stateInfo.setState(state.ordinal());
		stateInfo.setError(0);
		if (this.fetcher == http) {
			this.callback.onStateChanged(this.fileKey, stateInfo);
		}
	}
}
