/*
 * The events a music recognition session reports on the main thread: start, volume, stop, finish
 * or cancel, the first server answer, and failures in initialisation, recording, storage and the
 * network.
 */
package com.zaltatro.framework.musichunter;

/**
 * 听歌识曲过程的回调，MusicHunter 在主线程（构造它的线程）上调用
 */
public interface OnMusicHunterListener {

	/** 指纹引擎不可用或录音初始化失败 */
	void onInitFail();

	void onStart();

	/** 音量 0..1 */
	void onVolume(double volume);

	void onCancel(String savePath, int recordType);

	void onStop(int fngerCount);

	void onFinish(boolean network, MusicHunterResult result, long offset, String savePath, int time,
			int recordType);

	/** 与服务器的交互中断 */
	void onDisconnectServer();

	/** 连不上服务器 */
	void onNotConnect();

	/** 录音写不进存储 */
	void onNoStorage();

	/** 服务器第一次应答 */
	void onRecognizeOnline();

	/** 录音机读不到声音 */
	void onCantRecord();

	/** 开始识别（第一片送出） */
	void onRequestStart();

	void onNetworkTimeout();
}
