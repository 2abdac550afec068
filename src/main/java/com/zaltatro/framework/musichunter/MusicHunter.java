/*
 * Runs one song-recognition session. Audio comes either from a live Recorder, whose callbacks fill
 * an AudioBuffer one slice at a time, or from an existing PCM file cut into fixed-size chunks.
 * Each slice is queued to a private worker HandlerThread, which turns it into a fingerprint and
 * appends it to a FingerprintSession; the first append also starts a thread that waits for the
 * server reply and stores it in finalResult. An AtomicInteger of outstanding holders decides when
 * the run ends: the freeTask call that brings it to zero runs doStop, which posts the result and
 * completion to a Handler on the constructing thread, where the listener is called. Shared flags
 * are guarded by lock, and a task id bumped on every start and stop lets stale queued slices be
 * dropped.
 */
package com.zaltatro.framework.musichunter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.musichunter.fp2013.AudioBuffer;
import com.zaltatro.framework.musichunter.fp2013.Fingerprint2013;
import com.zaltatro.framework.musichunter.fp2013.FingerprintHandle;
import com.zaltatro.framework.musichunter.fp2013.FingerprintHumph;
import com.zaltatro.framework.musichunter.fp2013.Recorder;
import com.zaltatro.framework.musichunter.fp2013.RecorderCallback;
import com.zaltatro.framework.musichunter.fp2013.stop.FingerprintSession;
import com.zaltatro.framework.musichunter.fp2013.stop.ReceiveResult;
import com.zaltatro.framework.musichunter.fp2013.stop.SocketHttpClient;
import com.zaltatro.framework.musichunter.fp2013.stop.StopRequestSender;
import com.zaltatro.framework.netmusic.bills.page.BillSongPage;
import com.zaltatro.framework.service.log.Logger2;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.kpi.ErrorReportTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Must be constructed on a thread that has a Looper, because uiHandler uses the no-argument
 * Handler constructor. Result, stop, cancel, volume and error callbacks arrive on that thread.
 * onStart, onRequestStart, onNoStorage, onRecognizeOnline and onNetworkTimeout are called directly
 * on whichever thread reaches them.
 */
public class MusicHunter implements RecorderCallback {

	/**
	 * Read once in the constructor. It gates fingerprint-size logging and the copy of each
	 * fingerprint written under /sdcard/fp.
	 */
	private boolean debugEnabled;
	private Recorder recorder;
	/**
	 * In auto mode the recorder is started with its auto flag, and neither stop nor doStop stops
	 * it; stopAutoRecord or release does.
	 */
	private boolean autoMode;
	/**
	 * Set by startAutoRecord so onAudioBuffer only buffers audio. It is cleared by startRecognize
	 * and set again when a result or completion reaches the UI thread.
	 */
	private boolean recordLastSlice;
	/**
	 * Set once by doStop so the end-of-run work happens only once per run. start and
	 * startWithRecord clear it.
	 */
	private boolean stopped;
	private int recordType;

	/**
	 * 识别超时时间，允许的最大音频片数
	 */
	private static int maxSlices = 15;

	/**
	 * 指纹生成器
	 */
	private FingerprintHandle fpGenerator;

	/**
	 * Null for a file-based run. That makes recognizeSlice compute volume from the data and makes
	 * onVolume drop recorder volume.
	 */
	private String pcmPath; // 录制时的pcm的名字
	private HandlerThread workerThread;
	private WorkerHandler workHandler;
	private AudioBuffer audioBuffer = new AudioBuffer();

	/**
	 * MSG_RECOGNIZE_SLICE and MSG_FINAL_CLEAN go to workHandler. All the others go to uiHandler.
	 */
	private static final int MSG_STOP = 0;
	private static final int MSG_COMPLETE = 1;
	private static final int MSG_CANCEL = 2;
	private static final int MSG_RESULT = 3;
	private static final int MSG_VOLUME = 4;
	private static final int MSG_RECOGNIZE_SLICE = 5;
	private static final int MSG_ERROR = 6;
	private static final int MSG_FINAL_CLEAN = 7;
	private static final int MSG_NETWORK_ERROR = 8;
	private static final int MSG_CONNECT_ERROR = 9;
	private static final int MSG_AUDIO_FAIL = 10;

	/** 在线识别协议连接类 */
	private StopRequestSender connection;
	private FingerprintSession protocol;
	/**
	 * Holds the session's elapsed time after a receive. onFinish gets it, and it is then zeroed
	 * for the next run.
	 */
	private int protoResultCode;

	private OnMusicHunterListener listener;
	private FingerprintHumph fingerprintHumph;
	private Fingerprint2013 fingerprint2013;

	private boolean running = false;
	private boolean stopping = false;
	private boolean cancelled = false;
	private boolean recordFailed = false;
	/**
	 * Number of holders keeping the run alive. start sets the initial holders, lockTask adds one
	 * per online recognition, and every freeTask removes one; reaching zero runs doStop.
	 */
	private AtomicInteger activeTaskCount = new AtomicInteger();
	/**
	 * True while the initial hold is still unreleased. Whichever of stop or MSG_FINAL_CLEAN clears
	 * it first releases that hold, so it is freed only once.
	 */
	private boolean recognizing;

	/** 录制音频时间，用于显示 */
	private long startNanoTime;

	/**
	 * Count of live slices already dispatched by onAudioBuffer. It is compared with the
	 * AudioBuffer's count to find new slices.
	 */
	private int sliceCount = 0;
	private Object lock = new Object();

	/**
	 * High 31 bits come from the app id, or from the clock if that fails. The low 32 bits are
	 * zero, so newSessionId can fill them.
	 */
	private long baseId;
	private long sessionId;

	/**
	 * Written by the receive thread and read by doStop, both under lock. resetState clears it.
	 */
	private ReceiveResult finalResult;

	/**
	 * 用来标记当前的任务，同时用它来判断是否收到上一次识别任务发出的消息而应被忽略
	 */
	private AtomicInteger currentTaskId = new AtomicInteger(0);

	public MusicHunter(OnMusicHunterListener l) {
		this.listener = l;
		this.debugEnabled = DebugLog.isDebugEnabled();
		workerThread = new HandlerThread("musichunter");
		workerThread.start();
		// getLooper waits until the started thread has prepared its Looper, so the handler is
		// bound before any slice is queued.
		workHandler = new WorkerHandler(workerThread.getLooper());
		// Computed once per instance; each run's sessionId is derived from it.
		baseId = computeBaseId();
		ensureCacheDir();
	}

	private void ensureCacheDir() {// 确保cache文件夹存在
		File cache = new PathFile(StoragePaths.FpDir);
		if (!cache.exists()) {
			try {
				cache.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void release() {
		if (recorder != null && recorder.isActive()) {
			recorder.stop();
		}
		cancel();
		// After quit the worker Looper no longer delivers messages, so the instance cannot run
		// another recognition.
		workerThread.quit();
		listener = null;
	}

	public void start(int type) {
		synchronized (lock) {
			if (running) {
				return;
			}
		}
		recordType = type;// 设置录音的类型
		// Type 0 allows 15 one-second slices and any other type 12. This limit ends the dispatch
		// loop and sets the server wait.
		if (recordType == 0) {
			maxSlices = 15;
		} else {
			maxSlices = 12;
		}
		StringBuffer strName = new StringBuffer();
		strName.append(StoragePaths.FpDir);
		strName.append(System.currentTimeMillis());
		strName.append(".pcm");
		stopped = false;
		audioBuffer.setRecordType(recordType);
		this.pcmPath = strName.toString();
		recreateFile(pcmPath);
		// An already active recorder, as after startAutoRecord, is kept so the audio it has
		// buffered is used.
		if (recorder == null || !recorder.isActive()) {
			DebugLog.logDebug("hch-auto", "init record");
			recorder = new Recorder(recordType);
			recorder.setCallback(this);

		}
		synchronized (lock) {
			// A start that passes the check above while another is starting returns here. The pcm
			// file and recorder above are already set up by then.
			if (running) {
				return;
			}

			// Without the fingerprint library the run fails at once. MSG_ERROR gives the listener
			// onInitFail and onStop, and running stays false.
			if (!Fingerprint2013.loadOK()) {
				Logger2.log("musichunter", "start fasle");
				uiHandler.sendEmptyMessage(MSG_ERROR);
				return;
			} else {
				Logger2.log("musichunter", "start success");
			}
			running = true;
			// Bumping the id makes slices still queued from an earlier run fail isTaskCurrent and
			// lockTask.
			currentTaskId.incrementAndGet();
			initComponents();
			recognizing = true;

			// One initial holder for type 0 and two otherwise. They are released by stop or
			// MSG_FINAL_CLEAN, whichever clears recognizing first, and by onRecordStopped.
			if (recordType == 0) {
				activeTaskCount.set(1);
			} else {
				activeTaskCount.set(2);
			}

		}

		// 通知外部开始录制
		if (listener != null) {
			listener.onStart();
		}
		sessionId = newSessionId();

		startNanoTime = System.nanoTime();
		if (!recorder.isActive()) {
			// 开始录音
			if (autoMode) {
				recorder.start(16, false, true);
			} else {
				recorder.start(16, false, false);
			}
		}

		// The first FingerprintSession copies this as its expected slice count. recognizeSlice
		// lowers it for slices that give no fingerprint.
		pendingSlices = maxSlices;
	}

	/**
	 * Deletes any old file and creates an empty one, so processSlice's appends start from zero
	 * bytes. A failed create is ignored.
	 */
	private void recreateFile(String fileName) {
		File pcm = new PathFile(fileName);
		if (pcm.exists()) {
			FileUtils.deleteFile(pcm);
		}
		try {
			pcm.createNewFile();
		} catch (Exception e) {
		}
	}

	public void startWithRecord(String pcmPath) {
		synchronized (lock) {
			if (running) {
				return;
			}
		}
		// The type comes from the saved setting, not from an argument, and sets both chunk size
		// and maxSlices.
		recordType = GeneralSetting.getInstance().getLastMusicHunterSelected();// 设置录音的类型
		if (recordType == 0) {
			maxSlices = 15;
		} else {
			maxSlices = 12;
		}
		// A null path marks this run as file-based. The chunks are not written back anywhere.
		this.pcmPath = null;
		stopped = false;
		synchronized (lock) {
			if (running) {
				return;
			}

			if (!Fingerprint2013.loadOK()) {
				Logger2.log("musichunter", "startWithRecord fasle");
				uiHandler.sendEmptyMessage(MSG_ERROR);
				return;
			} else {
				Logger2.log("musichunter", "startWithRecord success");
			}
			running = true;
			currentTaskId.incrementAndGet();
			initComponents();
			recognizing = true;

			// A single initial holder, released when stop or MSG_FINAL_CLEAN finds recognizing
			// still set.
			activeTaskCount.set(1);

		}

		// 通知外部开始录制
		if (listener != null) {
			listener.onStart();
		}
		sessionId = newSessionId();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (fpGenerator != null) {
					// pcmPath here is the method parameter, not the field that was just set to
					// null.
					byte[] bytes = FileUtils.readBytes(pcmPath);
					// Type 1 uses 32000-byte chunks and every other type 16000.
					int dataLen = 16000;
					if (recordType == 1) {
						dataLen = 32000;
					}
					// Ceiling division. Example: 40000 bytes of type 0 give 2 + 1 = 3 chunks of
					// 16000, 16000 and 8000 bytes, and only the third is flagged last.
					int loop = bytes.length / dataLen
							+ (bytes.length % dataLen > 0 ? 1 : 0);
					pendingSlices = loop;
					byte[] temp;
					for (int i = 0; i < loop; i++) {
						temp = Arrays.copyOfRange(bytes, dataLen * i,
								Math.min((i + 1) * dataLen, bytes.length));
						DebugLog.logInfo("frankchan",
								"i == sumSlice - 1: " + (i == loop - 1));
						Logger2.log("musichunter",
								"i == sumSlice - 1: " + (i == loop - 1));
						// The chunk's byte length is passed as timeLength. recognizeSlice uses it
						// as the byte count for computeVolume, and 16000 is logged as "16.0".
						queueSlice(currentTaskId.get(), temp, i == loop - 1,
								temp.length);
						// Fires when the second chunk is queued, so a one-chunk file never calls
						// onRequestStart.
						if (i == 1) {
							listener.onRequestStart();
						}
					}
				}
			}
		}).start();
	}

	public void shutdownProtocol() {
		// connection is created only in initComponents, so this needs a run that got past the
		// library check.
		connection.setUid(sessionId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DebugLog.logInfo("frankchan", "sendShutdown");
				connection.send();
			}
		}).start();
	}

	public void stop() {
		boolean taskFree = false;
		DebugLog.logInfo("frankchan", "stop");
		Logger2.log("musichunter", "stop");
		synchronized (lock) {
			if (!running) {
				return;
			}
			// Only the first stop of a run bumps the id and takes the recognizing hold. Later
			// calls only close a session that may remain.
			if (!stopping) {
				stopping = true;
				// From here isTaskCurrent and lockTask reject this run's queued slices and pending
				// recognitions.
				currentTaskId.incrementAndGet();
				taskFree = recognizing;
				recognizing = false;
			}

			if (protocol != null) {
				DebugLog.logError("frankchan", "stop mProtocol.close()");
				protocol.stop();
				// The session's send count is kept for the listener's onStop.
				lastErrorCode = protocol.getSendCount();
				protocol = null;
			}
		}
		// In auto mode the recorder keeps running after the run stops.
		if (recorder != null && !autoMode) {
			recorder.stop();
		}
		// Releases the initial hold outside the lock, since freeTask may go on to doStop.
		if (taskFree) {
			DebugLog.logInfo("frankchan", "stop free freeTask");
			freeTask();
		}
	}

	private boolean isTaskCurrent(int taskId) {
		synchronized (lock) {
			// False once the run is stopping or a newer start or stop has bumped the id.
			return !stopping && currentTaskId.get() == taskId;
		}
	}

	/**
	 * Adds a holder only for the current task. Each true result must be paired with a freeTask, as
	 * both callers do in finally.
	 */
	private boolean lockTask(int taskId) {
		synchronized (lock) {
			if (!stopping && currentTaskId.get() == taskId) {
				activeTaskCount.incrementAndGet();
				return true;
			}
			return false;
		}
	}

	private void freeTask() {
		DebugLog.logInfo("frankchan", "freeTask");
		Logger2.log("musichunter", "freeTask");
		Logger2.log("musichunter", "mRecognizeCount: " + activeTaskCount.get());
		boolean needRequest = false;
		synchronized (lock) {
			if (activeTaskCount.decrementAndGet() == 0) {
				needRequest = true;
			}
		}
		DebugLog.logInfo("frankchan", "free: " + needRequest + " mCancelled: "
				+ cancelled);
		// A cancelled run ends on any release, even with holders left. Example: the count goes 2
		// to 1 but doStop still runs.
		if (needRequest || cancelled) {
			if (!stopped) {
				DebugLog.logInfo("frankchan", "freeTask doStop()");
				doStop();
			}
		}
	}

	private void doStop() {// 执行停止工作的过程
		Logger2.log("musichunter", "doStop() : ");
		DebugLog.logInfo("frankchan", "doStop");
		synchronized (lock) {
			// Makes doStop idempotent when several releases reach it, and ignores calls after the
			// run has ended.
			if (!running || stopped) {
				return;
			}
			stopped = true;
		}

		if (recorder != null && !autoMode) {
			recorder.stop();
		}
		MusicHunterResult r = null;
		Logger2.log("musichunter", "doStop mRecordInitFailure: " + recordFailed);
		// A recorder init failure reports MSG_ERROR instead of a result.
		if (recordFailed) {
			uiHandler.sendEmptyMessage(MSG_ERROR);
		} else if (!cancelled) {
			BillSongPage overallMatch = null;
			BillSongPage fastMatch = null;
			synchronized (lock) {
				if (finalResult != null) {
					// An exact reply becomes an identified result; any other reply becomes an
					// unidentified fast match.
					if (finalResult.isExact()) {
						overallMatch = finalResult.getResponse();
					} else {
						fastMatch = finalResult.getResponse();
					}
				}
			}

			if (overallMatch != null) {
				r = new MusicHunterResult(overallMatch, true);
				r.setIdentified(true);
			} else if (fastMatch != null) {
				r = new MusicHunterResult(fastMatch, false);
				r.setIdentified(false);
			}

			// Even with no song, a reply's error code reaches the listener through an empty
			// result.
			if (finalResult != null) {// 将错误码传递给结果
				if (r == null) {
					r = new MusicHunterResult(null, false);
				}
				r.setErrorCode(finalResult.getErrorCode());
				DebugLog.logInfo("frankchan",
						"doStop mResult.getErrorCode() = "
								+ finalResult.getErrorCode());
			}

			// r may still be null, for example if no reply ever arrived. The listener then gets
			// onFinish with null and a time offset of 0.
			sendResult(r);
		}
		Logger2.log("musichunter", "MSG_ON_STOP");
		uiHandler.sendEmptyMessage(MSG_COMPLETE);

		synchronized (lock) {
			DebugLog.logError("frankchan", "doStop clear");
			// Releases the fingerprint handle and closes any session. Clearing running afterwards
			// lets a new start proceed.
			resetState();
			running = false;
		}
	}

	/**
	 * 取消，完成callback，结束后面的识别
	 */
	public void cancel() {
		synchronized (lock) {
			if (!running) {
				return;
			}
		}
		// Set before stop so the resulting doStop skips the result and freeTask ends the run
		// regardless of the count.
		cancelled = true;
		// MSG_CANCEL delivers onCancelled to the listener.
		uiHandler.sendEmptyMessage(MSG_CANCEL);
		Logger2.log("musichunter", "cancel()");
		DebugLog.logError("frankchan", "cancel stop()");
		stop();
	}

	private void initComponents() {
		// Runs first so the previous run's handle is released before the new one replaces it.
		resetState();
		// The two fingerprint engines are reused across runs. The connection and handle are
		// rebuilt each run with the current recordType.
		if (fingerprint2013 == null) {
			fingerprint2013 = new Fingerprint2013();
		}
		if (fingerprintHumph == null) {
			fingerprintHumph = new FingerprintHumph();
		}

		connection = new StopRequestSender(baseId, recordType);
		fpGenerator = new FingerprintHandle(fingerprint2013, fingerprintHumph,
				recordType);
	}

	private void resetState() {
		if (fpGenerator != null) {
			fpGenerator.release();
			fpGenerator = null;
		}
		sliceCount = 0;
		audioBuffer.clear();
		startNanoTime = 0;
		stopping = false;
		cancelled = false;
		recordFailed = false;
		recognizing = false;
		if (protocol != null) {
			DebugLog.logError("frankchan", "clear mProtocol.close()");
			protocol.stop();
			protocol = null;
		}
		finalResult = null;
	}

	/**
	 * Copies the range from start up to end, exclusive. end must lie between start and
	 * original.length, or arraycopy or the allocation throws.
	 */
	private static byte[] copyRange(byte[] original, int start, int end) {
		final int resultLength = end - start;
		final byte[] result = new byte[resultLength];
		System.arraycopy(original, start, result, 0, resultLength);
		return result;
	}

	/**
	 * The sliceCount parameter shadows the field and is the number of slices to read from
	 * audioOffset.
	 */
	public void processSlice(int audioOffset, int sliceCount) {// 整理缓冲进行切片传递进入process进行识别
		boolean last = false;
		int taskId = currentTaskId.get();
		if (!stopping) {
			int bytesOffset = 0;
			// The buffer is sized for full slices. Fewer bytes may be copied, and the tail is then
			// trimmed.
			byte[] slice = new byte[audioBuffer.bytesPerSlice(recordType)
					* sliceCount];
			int copied = audioBuffer.read(audioOffset, sliceCount, slice,
					bytesOffset);
			DebugLog.logDebug("hch-auto", "lastSlice = " + audioOffset
					+ " ret = " + copied);
			if (copied > 0 && !stopping) {

				if (copied < slice.length) {
					slice = copyRange(slice, 0, copied);
				}

				// Example: with maxSlices 15, offset 14 and count 1 reach 15, so this slice is the
				// last.
				if (audioOffset + sliceCount == maxSlices) {
					last = true;
				}

				// Every slice is appended to the run's PCM file whether or not it is sent. A
				// failed write only warns the listener.
				boolean success = FileUtils.appendBytes(pcmPath, slice);
				if (!success) {
					listener.onNoStorage();
				}

				if (networkEnabled) {
					// The time label is the audio length so far, e.g. offset 2 plus 1 slice gives
					// 3000.
					queueSlice(taskId, slice, last,
							(audioOffset + sliceCount) * 1000);
				} else if (last) {
					// Without network the run only records, so it ends with its last slice.
					uiHandler.sendEmptyMessage(MSG_STOP);
				}
			}
		}
	}

	private void recognizeSlice(FingerprintHandle processor, int taskId,
			byte[] pcm, boolean last, int timeLen) {
		if (!isTaskCurrent(taskId)) {
			return;
		}
		if (pcmPath == null) {// 从文件识别时没有录音回调，由pcm数据计算音量
			computeVolume(pcm, timeLen);
		}
		String timeStr = String.valueOf(timeLen / 1000.0);
		// 生成指纹
		byte[] fp = new byte[Recorder.fingerprintFrames * 2];
		int[] result = processor.process(pcm, fp, last);
		// A negative status or null drops this slice with no online step, and with no holder
		// taken.
		if (result == null || result[0] < 0) {
			logMessage("小孔 " + timeStr + "s 指纹生成失败，返回：" + (result == null ? "null" : result[0]));

			Logger2.log(
					"musichunter",
					"小孔 " + timeStr + "s 指纹生成失败，返回："
							+ (result == null ? "null" : result[0]));
			return;
		}

		if (result[0] == 0) {
			logMessage("小孔 " + timeStr + "s 未输出指纹");
			Logger2.log("musichunter", "小孔 " + timeStr + "s 未输出指纹");
			// A slice with no fingerprint lowers the expected slice count: pendingSlices before a
			// session exists, the session's maxSlice after.
			if (protocol == null) {
				pendingSlices--;
			} else {
				protocol.maxSlice--;
			}
		} else {
			if (debugEnabled) {
				logMessage("小孔 " + timeStr + "s 指纹大小：" + result[1]);

				Logger2.log("musichunter", "小孔 " + timeStr + "s 指纹大小："
						+ result[1]);
			}
		}

		byte[] realFp = copyRange(fp, 0, result[1]);

		if (realFp.length == 0 && last) {
			DebugLog.logError("frankchan", "最後一片指紋為空");

			Logger2.log("musichunter", "最後一片指紋為空");
			// An empty last fingerprint is replaced by six zero bytes, so a last slice is still
			// appended to the session.
			realFp = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

		}

		// Holds the run open for the whole online step. The finally block releases the hold even
		// if recognizeOnline throws.
		if (!lockTask(taskId)) {
			DebugLog.logDebug("hch-auto", "!lockTask(taskId) return false");
			return;
		}
		try {
			recognizeOnline(realFp, timeStr, timeLen, 1, last, taskId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DebugLog.logInfo("frankchan",
					"doRecognizeOnline finally freeTask");
			freeTask();
		}
	}

	private void computeVolume(byte[] pcm, int byteCount) {
		if (pcm == null) {
			sendVolume(0.0);
		} else {
			int maxVolume = 0;
			int volume;
			long totalVolume = 0;
			int totalSlices = 0;
			// Group size is Recorder.fingerprintFrames divided by 1000, using integer division.
			int slice = Recorder.fingerprintFrames / 1000;
			int sliceCount = 0;
			// Reads every second byte, starting at index 1, up to byteCount.
			for (int i = 1; i < byteCount; i += 2) {
				int b = pcm[i] & 0xFF;
				// Folds the byte to a magnitude: 0x10 gives 16 and 0xF0 gives 0x100 - 240 = 16.
				volume = b >= 0x80 ? 0x100 - b : b;
				if (volume > maxVolume) {
					maxVolume = volume;
				}
				sliceCount++;
				// Each group, and the final partial one, adds its peak squared to the total.
				if (sliceCount == slice || i + 1 == byteCount) {
					totalVolume += maxVolume * maxVolume;
					totalSlices++;
					maxVolume = 0;
					sliceCount = 0;
				}
			}

			double vol2 = 0.1;
			if (totalVolume > 0 && totalSlices > 0) {
				// The mean squared peak is scaled logarithmically against 128 squared. A mean of
				// 16384 gives 1.0; an all-silent input keeps 0.1.
				vol2 = Math.log1p((totalVolume * 1.0 / totalSlices))
						/ Math.log1p(Math.pow(0x80, 2));
			}
			sendVolume(vol2);
		}
	}

	@Override
	public void onRecordSamples(int dataLen) {
		DebugLog.logDebug("musichunter2013", "record samples: " + dataLen);

		Logger2.log("musichunter", "record samples: " + dataLen);
		audioBuffer.onSamples(dataLen);
	}

	public void setAutoRecordEnabled(boolean auto) {
		this.autoMode = auto;
	}

	public boolean isAutoRecordEnabled() {
		return this.autoMode;
	}

	public void setRecordLastSlice(boolean record) {
		this.recordLastSlice = record;

	}

	public void startAutoRecord(int type) {
		// Does nothing if a recorder is already active. Otherwise a new recorder for type starts
		// buffering before any run starts.
		if (recorder == null || !recorder.isActive()) {// 禁止重复启动录音机
			DebugLog.logDebug("hch-auto", "autoStartReord");
			recordLastSlice = true;
			audioBuffer.setRecordType(type);
			recorder = new Recorder(type);
			recorder.setCallback(this);
			recorder.start(16, false, true);
		}
	}

	public void startRecognize() {

		DebugLog.logDebug("hch-auto", "autoSendFirstSlice");
		// Sends the one or two pieces buffered during auto recording, labelled 1000 and 2000, and
		// also appends them to the PCM file.
		if (audioBuffer.pieces() != null && audioBuffer.pieces().size() > 0) {
			DebugLog.logDebug("hch-auto", "autoSendFirstSlice real send one pice datasize = "
					+ audioBuffer.pieces().get(0).length);
			boolean success = FileUtils.appendBytes(pcmPath, audioBuffer
					.pieces().get(0));
			if (success) {
				DebugLog.logDebug("hch-auto", "write slice one success");
			}
			queueSlice(currentTaskId.get(), audioBuffer.pieces().get(0), false,
					1 * 1000);
			if (audioBuffer.pieces().size() >= 2) {
				queueSlice(currentTaskId.get(), audioBuffer.pieces().get(1),
						false, 2 * 1000);
				DebugLog.logDebug("hch-auto", "autoSendFirstSlice real send two pice datasize = "
						+ audioBuffer.pieces().get(1).length);
				boolean success1 = FileUtils.appendBytes(pcmPath, audioBuffer
						.pieces().get(1));
				if (success1) {
					DebugLog.logDebug("hch-auto", "write slie two success");
				}
			}
			// Clearing the flag returns onAudioBuffer to normal per-slice dispatch.
			recordLastSlice = false;// 撤除首次录制的状态变量
		}
		// Called even when nothing was buffered.
		listener.onRequestStart();
	}

	@Override
	public void onAudioBuffer(byte[] bytes, int dataLen) {// 录制过程中
		// After maxSlices slices have been dispatched, further audio is ignored.
		if (sliceCount < maxSlices) {

			// While waiting in auto mode, audio is only buffered with the append flag true, and
			// nothing is dispatched.
			if (autoMode && recordLastSlice) {
				// 每次进来需要检查是否录制完成了需要的片数
				if (audioBuffer.append(bytes, dataLen, true)) {
					int bufferedSlices = audioBuffer.sliceCount();
					DebugLog.logDebug("hch-auto", "onAudioBuffer last piece buffer = "
							+ bytes + bufferedSlices * 1000 + " slices = "
							+ bufferedSlices);
				}
			} else {
				if (audioBuffer.append(bytes, dataLen, false)) {
					int bufferedSlices = audioBuffer.sliceCount();
					if (debugEnabled) {
						logMessage(bufferedSlices * 1000 + "ms resample valid");

						Logger2.log(
								"musichunter",
								bufferedSlices * 1000 + "ms resample valid");

						DebugLog.logDebug("hch-auto", "onAudioBuffer normal"
								+ bufferedSlices * 1000 + " slices = "
								+ bufferedSlices);
					}
					// Example: buffer holds 4 slices, 3 dispatched, so slice index 3 is processed.
					// Slices beyond maxSlices are never dispatched.
					if (bufferedSlices > sliceCount && bufferedSlices <= maxSlices) {
						int audioOffset = sliceCount;
						int newSlices = 1;
						// Only one slice is dispatched per callback, even if the buffer got ahead
						// by more.
						sliceCount += newSlices;

						processSlice(audioOffset, newSlices);

						if (!autoMode && sliceCount == 1) {
							// 发送开始动画
							listener.onRequestStart();
						}
					}
				}
			}
		}
	}

	@Override
	public void onVolume(double volume) {// 设置声音的振动
		if (pcmPath != null) {
			sendVolume(volume);
		}

	}

	@Override
	public void onRecordEnd(int samples, int channel, int bits) {
		logMessage("录音结束");
		Logger2.log("musichunter", "录音结束");
		onRecordStopped();
	}

	@Override
	public void onRecordError(String errorCode) {
		logMessage("录音异常：" + errorCode);
		Logger2.log("musichunter", "录音异常：" + errorCode);
		onRecordStopped();
		// Only the "fail_audio" code also tells the listener it cannot record; the run is released
		// either way.
		if (errorCode.equals("fail_audio")) {
			uiHandler.sendEmptyMessage(MSG_AUDIO_FAIL);
		}
	}

	@Override
	public void onRecordInitError(int errorCode) {
		logMessage("录音初始化异常：" + errorCode);

		Logger2.log("musichunter", "录音初始化异常：" + errorCode);
		// Makes doStop report MSG_ERROR instead of a result.
		recordFailed = true;
		onRecordStopped();
	}

	private void onRecordStopped() {
		// Resets the listener's volume display to zero.
		sendVolume(0.0);
		DebugLog.logInfo("frankchan", "onAudioStopped freeTask");
		freeTask();
		// MSG_FINAL_CLEAN is queued behind pending slice tasks. The initial hold is therefore
		// dropped only after they run, unless stop already dropped it.
		workHandler.sendEmptyMessage(MSG_FINAL_CLEAN);
	}

	private void recognizeOnline(byte[] fingerprint, String timeStr,
			int timeLen, int type, boolean last, int taskId) {// 这里是网络服务不能在UI线程中
		FingerprintSession localProtocol;
		// This class always passes type 1, so the log tag is the second one.
		String timeTag = type == 0 ? "分片 " : "小孔 ";
		timeTag += timeStr;

		if (debugEnabled) {
			logMessage("开始在线识别" + timeTag + "s 音乐...");
			Logger2.log("musichunter", "开始在线识别" + timeTag + "s 音乐...");
		}

		boolean firstSubmit;
		synchronized (lock) {
			// Once stopping, slices no longer reach the session.
			if (stopping) {
				return;
			}

			// The first slice of a run creates the session, seeding maxSlice from pendingSlices
			// when that is non-zero.
			if (protocol == null) {
				FingerprintSession protocol = new FingerprintSession(
						sessionId, baseId, recordType);
				if (pendingSlices != 0) {
					protocol.maxSlice = pendingSlices;
				}
				this.protocol = protocol;
				localProtocol = protocol;
				firstSubmit = true;
			} else {
				localProtocol = protocol;
				firstSubmit = false;
			}
			localProtocol.setListener(new SilentCallback());
		}

		final FingerprintSession proto = localProtocol;
		// Only the first submit starts the receive thread, and only if the task can still take a
		// holder. That thread frees its holder in finally.
		if (firstSubmit && lockTask(taskId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DebugLog.logInfo("frankchan", "do try");
						Logger2.log("musichunter", "do try");
						// The wait passed is maxSlices times 1000, e.g. 15000 for type 0.
						ReceiveResult result = proto.receive(maxSlices * 1000,
								new FingerprintSession.ReceiveCountListener() {
									@Override
									public void onReceiveTimes(int count) {
										DebugLog.logInfo("frankchan", "count: "
												+ count);

										Logger2.log("musichunter", "count: "
												+ count);
										// The listener hears onRecognizeOnline only on the first
										// receive count.
										if (count == 1) {
											if (listener != null) {
												listener.onRecognizeOnline();
											}
										}
									}
								});
						synchronized (lock) {
							finalResult = result;
						}

						if (result != null) {
							logMessage("返回结果: \t" + result.getSummary());

							Logger2.log("musichunter",
									"返回结果: \t" + result.getSummary());
						}
						if (debugEnabled) {
							logMessage("结束用时 ");
						}
						DebugLog.logInfo("frankchan", "try");
						try {
							// When the reply asks for it, up to maxSlices buffered slices of raw
							// audio are uploaded. Upload errors are ignored.
							if (result != null && result.shouldUploadPcm()) {
								DebugLog.logInfo("frankchan", "try2");
								byte[] pcm = collectPcm();
								proto.upload(pcm);
							}
						} catch (Exception e) {
						}

						// A valid reply, or no reply after the session has finished receiving,
						// stops the run early. freeTask then completes it.
						if (result != null && result.isValid()) {
							DebugLog.logError("frankchan",
									"result != null && result.isValid() stop()");
							stop();
						}

						else if (result == null
								&& proto.isReceiveComplete()) {
							DebugLog.logError(
									"frankchan",
									"result == null && proto.receiveFinalResult() stop()");
							stop();
						}
						// The elapsed time is stored even when no reply arrived.
						protoResultCode = proto.getElapsedTime();

					} catch (SocketHttpClient.ConnectFailedException e) {// 主要用来判断发生连接异常
						DebugLog.logInfo("frankchan", "AsyncConnectIOException");
						String errorInfo = "AsyncConnectIOException";
						if (e != null && e.getCause() != null) {
							errorInfo = e.getCause().toString();
						}
						Logger2.log("musichunter",
								"AsyncConnectIOException:" + e.getMessage());
						StatisticsSender.sendAsync(new ErrorReportTask(
								KGApplication.getContext(), proto.getStatusCode(),
								errorInfo, proto.getUrl(), proto
										.getServerAddress()));
						uiHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					} catch (IOException e) {// 主要用来判断发生连接异常
						if (e instanceof SocketTimeoutException) {
							// Called directly on the receive thread, before the error report.
							listener.onNetworkTimeout();
						}
						DebugLog.logInfo("frankchan", "IOException");
						String errorInfo = "IOException";
						if (e != null && e.getCause() != null) {
							errorInfo = e.getCause().toString();
						}
						Logger2.log("musichunter",
								"IOException:" + e.getMessage());
						StatisticsSender.sendAsync(new ErrorReportTask(
								KGApplication.getContext(), proto.getStatusCode(),
								errorInfo, proto.getUrl(), proto
										.getServerAddress()));
						uiHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					} catch (Exception e) {
						String error = NetworkErrors.describe(e);
						DebugLog.logInfo("frankchan", "Exception: " + error);

						Logger2.log("musichunter", "Exception: " + error);
						StatisticsSender.sendAsync(new ErrorReportTask(
								KGApplication.getContext(), proto.getStatusCode(),
								error, proto.getUrl(), proto.getServerAddress()));
						uiHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					} finally {
						DebugLog.logInfo("frankchan",
								"doRecognizeOnline finally freeTask");
						freeTask();
					}
				}
			}).start();
		}

		// Every slice, first or not, is appended here after the receive thread, if any, was
		// started.
		proto.appendSlice(fingerprint, last);

		if (debugEnabled) {
			FileOutputStream writer;
			writer = null;
			try {
				// In debug builds, fingerprints are appended to a per-session file, but only if
				// that directory already exists.
				File vcache = new PathFile("/sdcard/fp");
				if (vcache.exists()) {
					File fpFile = new PathFile(vcache, sessionId + ".fp");
					if (firstSubmit) {
						fpFile.createNewFile();
					}
					writer = new FileOutputStream(fpFile, true);
					writer.write(fingerprint);
				}
			} catch (Exception e) {
			} finally {
				IoUtils.closeQuietly(writer);
			}
		}
	}

	private void sendVolume(double volume) {
		Message msg = new Message();
		msg.what = MSG_VOLUME;
		msg.obj = Double.valueOf(volume);
		uiHandler.sendMessage(msg);
	}

	private void logMessage(String message) {
		logWithTick(message, System.nanoTime());
	}

	private void logWithTick(String message, long ticks) {
		String sb = formatElapsed(ticks) + "s " + message;
		DebugLog.logDebug("musichunter2013", sb);
	}

	private String formatElapsed(long ticks) {
		// Example: 3.456 s since start prints as "03.46". Before a run starts it prints an empty
		// string.
		return startNanoTime != 0 ? new DecimalFormat("00.00")
				.format((ticks - startNanoTime) / 1000000000.0) : "";
	}

	private void sendResult(MusicHunterResult result) {
		Message msg = new Message();
		msg.what = MSG_RESULT;
		msg.obj = result;
		uiHandler.sendMessage(msg);
	}

	// 交给工作线程生成指纹并识别
	private void queueSlice(int taskId, byte[] pcm, boolean pcmEnd,
			int timeLength) {
		RecognizeTask task = new RecognizeTask();
		// Captures the current handle. If there is none, before any run or after resetState, the
		// slice is dropped.
		task.processor = fpGenerator;
		if (task.processor != null) {
			task.taskId = taskId;
			task.pcm = pcm;
			task.timeLength = timeLength;
			task.pcmEnd = pcmEnd;
			Message msg = new Message();
			msg.what = MSG_RECOGNIZE_SLICE;
			msg.obj = task;
			workHandler.sendMessage(msg);
		}
	}

	public String getMid() {
		return String.valueOf(baseId);
	}

	public String getUid() {
		return String.valueOf(sessionId);
	}

	private class RecognizeTask {
		FingerprintHandle processor;
		int taskId;
		byte[] pcm;
		int timeLength;
		boolean pcmEnd;
	}

	private class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECOGNIZE_SLICE:
				RecognizeTask task = (RecognizeTask) msg.obj;
				// A handle that cannot be acquired means the slice is skipped. Every successful
				// acquire is released in finally.
				if (!task.processor.acquire()) {
					return;
				}
				try {
					recognizeSlice(task.processor, task.taskId, task.pcm,
							task.pcmEnd, task.timeLength);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					task.processor.release();
				}
				break;
			case MSG_FINAL_CLEAN:
				boolean doClear = false;
				synchronized (lock) {
					// Releases the initial hold only if stop has not already done so.
					if (recognizing) {
						doClear = true;
						recognizing = false;
					}
				}
				if (doClear) {
					DebugLog.logInfo("frankchan",
							"MSG_DO_FINAL_CLEAN freeTask");
					freeTask();
				}
				break;
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, so the
	 * listener callbacks below run there.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESULT:
				recordLastSlice = true;
				if (listener != null) {
					MusicHunterResult m = (MusicHunterResult) msg.obj;
					listener.onFinish(networkEnabled, m, m == null ? 0L : m
							.getTimeOffset(), pcmPath, protoResultCode,
							recordType);
					// Reset after delivery so a later run does not report this run's value.
					protoResultCode = 0;
				}
				break;
			// Sent by processSlice when the network is off and the last slice has been recorded.
			case MSG_STOP:
				stop();
				break;
			case MSG_COMPLETE:
				recordLastSlice = true;
				if (listener != null) {
					listener.onStop(lastErrorCode);
				}
				break;
			case MSG_CANCEL:
				if (listener != null) {
					listener.onCancel(pcmPath, recordType);
				}
				break;
			case MSG_VOLUME:
				double volume = ((Double) msg.obj).doubleValue();
				if (listener != null) {
					listener.onVolume(volume);
				}
				break;
			case MSG_ERROR:
				// Used for both library load failure and recorder init failure. The listener gets
				// onInitFail followed by onStop.
				if (listener != null) {
					listener.onInitFail();
					listener.onStop(lastErrorCode);
				}
				break;
			case MSG_NETWORK_ERROR:
				if (listener != null) {
					listener.onDisconnectServer();
				}
				break;
			case MSG_AUDIO_FAIL:
				if (listener != null) {
					listener.onCantRecord();
				}
				break;
			case MSG_CONNECT_ERROR:
				if (listener != null) {
					listener.onNotConnect();
				}
				break;
			}
		}
	};

	/**
	 * Gives each session a listener with no behaviour of its own.
	 */
	class SilentCallback implements SocketHttpClient.ConnectionListener {
		SilentCallback() {
		}
	}

	private long computeBaseId() {
		long baseId;
		try {
			String encodedUuid = new Encryption().encode(SettingPrefs.getInstance()
					.getAppUuid());
			// Parses the first 8 hex characters of the encoded id. A short or non-hex value throws
			// and falls back to the clock.
			long high = Long.parseLong(encodedUuid.substring(0, 8), 16);
			// Masking to 31 bits keeps the result positive. Example: ffffffff gives 0x7FFFFFFF
			// shifted left 32.
			baseId = ((high & 0x7FFFFFFF) << 32);
		} catch (Exception e) {
			baseId = fallbackBaseId();
		}
		return baseId;
	}

	private long fallbackBaseId() {
		return (System.currentTimeMillis() & 0x7FFFFFFF) << 32;
	}

	private long newSessionId() {
		// Adds the low 32 bits of the current time to baseId. Since baseId's low 32 bits are zero,
		// nothing carries into the high part.
		return baseId + (System.currentTimeMillis() & 0xFFFFFFFFL);
	}

	private byte[] collectPcm() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Reads one slice at a time into a reused buffer and stops at the first empty read, so any
		// gap ends the upload.
		byte[] bytes = new byte[audioBuffer.bytesPerSlice(recordType)];
		for (int i = 0; i < maxSlices; i++) {
			int length = audioBuffer.read(i, 1, bytes, 0);
			if (length <= 0) {
				break;
			}
			buf.write(bytes, 0, length);
		}
		return buf.toByteArray();
	}

	/**
	 * Expected slice count for the next session: maxSlices for live runs, the chunk count for file
	 * runs.
	 */
	private int pendingSlices = 0;

	/**
	 * When false, live slices are only written to the PCM file, and the last one posts MSG_STOP.
	 */
	private boolean networkEnabled = true;

	/**
	 * Holds the session's send count from stop. It is passed to onStop.
	 */
	private int lastErrorCode = 0;

	public void setNetworkEnabled(boolean networkEnable) {
		this.networkEnabled = networkEnable;
	}

	public boolean isRunning() {
		return this.running;
	}

	public boolean isAutoRecording() {
		return recorder != null && recorder.isActive();
	}

	public void stopAutoRecord() {
		if (recorder != null && recorder.isActive()) {
			recorder.stop();
		}
	}

}
