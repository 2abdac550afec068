/*
 * Runs one AudioRecord capture on a thread named "recorder". start() launches record(), which
 * opens the microphone at the type's sample rate and reads 0.1-second chunks until stopRequested
 * is set. For each chunk it gives the callback the sample count, a copy of the bytes and their
 * volume. stop() sets the flag and, unless called from the recording thread, joins that thread.
 * active stays true from start() until the thread has released the recorder or failed to open it,
 * and start() while active does nothing. record() reads the callback once, when it begins, so
 * setCallback should come before start().
 */
package com.zaltatro.framework.musichunter.fp2013;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 用 AudioRecord 录音：0 听歌 8kHz、1 哼唱 16kHz，单声道 16 位。
 * 录音线程把读到的 pcm 交给 RecorderCallback，直到 stop()。
 */
public class Recorder {

	/** 指纹输出缓冲的帧数，指纹缓冲为它的两倍字节 */
	public static int fingerprintFrames = 16000;

	/**
	 * 16000 for record type 1, otherwise 8000.
	 */
	private final int sampleRate;
	private RecorderCallback callback;
	/**
	 * volatile because the recording thread clears it while other threads read it.
	 */
	private volatile boolean active;
	private volatile boolean stopRequested;
	private Thread thread;

	public Recorder(int recordType) {
		this.sampleRate = recordType == 1 ? 16000 : 8000;
	}

	public void setCallback(RecorderCallback callback) {
		this.callback = callback;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * @param bits 采样位数（16）
	 * @param stereo 双声道
	 * @param auto 自动录音（进入页面即开始，识别结束后不停）
	 */
	public synchronized void start(final int bits, final boolean stereo, boolean auto) {
		if (active) {
			return;
		}
		final int channelConfig = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		final int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		final int channels = stereo ? 2 : 1;
		// Set before the thread starts, so isActive() is true as soon as start() returns.
		active = true;
		stopRequested = false;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(bits, channels, channelConfig, encoding);
			}
		}, "recorder");
		thread.start();
	}

	/**
	 * 停止录音：等录音线程收尾（回调 onRecordEnd）后返回，之后 isActive() 为 false，
	 * 调用者随即新建的录音机不会收到这台的回调；在录音线程里（回调中）调用时不等
	 */
	public void stop() {
		stopRequested = true;
		Thread t = thread;
		// Joining its own thread would block forever, so a call from a callback only sets the
		// flag.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status that join() cleared.
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record(int bits, int channels, int channelConfig, int encoding) {
		// Read once, so a later setCallback does not reach a recording already running.
		RecorderCallback cb = callback;
		// 每次读 0.1 秒
		int chunk = sampleRate / 10 * channels * bits / 8;
		int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
		AudioRecord audioRecord = null;
		long samples = 0;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
					encoding, Math.max(minSize, chunk * 4));
			// On a failed initialisation, active is reset, the state code goes to the callback and
			// the recorder is released without recording.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				active = false;
				if (cb != null) {
					cb.onRecordInitError(audioRecord.getState());
				}
				audioRecord.release();
				return;
			}
			audioRecord.startRecording();
		} catch (Exception e) {
			active = false;
			if (audioRecord != null) {
				audioRecord.release();
			}
			if (cb != null) {
				cb.onRecordInitError(-1);
			}
			return;
		}
		String error = null;
		byte[] buffer = new byte[chunk];
		while (!stopRequested) {
			int len = audioRecord.read(buffer, 0, buffer.length);
			// A negative read is an error code. It ends the loop, and the recording then ends
			// through onRecordError instead of onRecordEnd.
			if (len < 0) {
				error = "fail_audio";
				break;
			}
			// A read of zero bytes is simply tried again.
			if (len == 0) {
				continue;
			}
			// For example, 1600 bytes of 16-bit mono give 1600 / 2 / 1 = 800 samples.
			int count = len / (bits / 8) / channels;
			samples += count;
			if (cb != null) {
				cb.onRecordSamples(count);
				// A fresh copy is made for each chunk, so the callback may keep it while buffer is
				// reused.
				byte[] data = new byte[len];
				System.arraycopy(buffer, 0, data, 0, len);
				cb.onAudioBuffer(data, len);
				cb.onVolume(volumeOf(data, len));
			}
		}
		// An exception from stop() is ignored, so release() still runs.
		try {
			audioRecord.stop();
		} catch (Exception e) {
		}
		audioRecord.release();
		active = false;
		if (cb != null) {
			if (error != null) {
				cb.onRecordError(error);
			} else {
				cb.onRecordEnd((int) samples, channels, bits);
			}
		}
	}

	/** 16 位小端 pcm 的音量：均方根相对满幅，0..1 */
	static double volumeOf(byte[] pcm, int len) {
		int n = len / 2;
		if (n == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < n; i++) {
			// The low byte is masked and the high byte keeps its sign, so the bytes 0x00 and 0x80
			// give -32768.
			int v = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			sum += (double) v * v;
		}
		// Every sample at 16384 gives 0.5. A full-scale square wave reaches 1, and the result is
		// capped at 1.0.
		return Math.min(1.0, Math.sqrt(sum / n) / 32768.0);
	}
}
