/*
 * A read-only view of one online recognition answer. In FingerprintResult, isValid() is true
 * exactly when getResponse() is not null.
 */
package com.zaltatro.framework.musichunter.fp2013.stop;

import com.zaltatro.framework.netmusic.bills.page.BillSongPage;

/**
 * 一次在线识别收到的结果
 */
public interface ReceiveResult {

	/** 服务器确认的精确结果；否则是快速（不确定）结果 */
	boolean isExact();

	/** 匹配到的歌曲，按匹配度从高到低；没有匹配时为 null */
	BillSongPage getResponse();

	int getErrorCode();

	String getSummary();

	/** 服务器要求上传本次的 pcm */
	boolean shouldUploadPcm();

	/** 有匹配的歌曲 */
	boolean isValid();
}
