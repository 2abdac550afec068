package com.zaltatro.framework.musichunter.fp2013;

/**
 * Recorder 在录音线程上的回调
 */
public interface RecorderCallback {

	/** 本次读到的采样数 */
	void onRecordSamples(int dataLen);

	/** 读到的 pcm（16 位小端，单声道），有效长度 dataLen 字节 */
	void onAudioBuffer(byte[] bytes, int dataLen);

	/** 音量 0..1 */
	void onVolume(double volume);

	void onRecordEnd(int samples, int channel, int bits);

	void onRecordError(String errorCode);

	void onRecordInitError(int errorCode);
}
