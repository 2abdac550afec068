/*
 * Collects one parser's outcome for the fetcher: songUrlInfo is set only when a usable URL was
 * parsed, while rawResponse, errorType and errorMessage feed the error info built when it is null.
 * errorType starts at 0, and the parsers treat 0 as not yet set.
 */
package com.zaltatro.common.filemanager.protocol;

import java.util.ArrayList;

/**
 * abstract url information of a song from http response
 * 
 */
public class SongUrlResult {
	private CommNetSongUrlInfo songUrlInfo;
	private String rawResponse;
	private int errorType;
	private String errorMessage;

	/** 走流程记录 */
	private ArrayList<String> failProcess;
	
	public CommNetSongUrlInfo getSongUrlInfo() {
		return songUrlInfo;
	}
	
	public void setSongUrlInfo(CommNetSongUrlInfo netSongUrl){
		this.songUrlInfo = netSongUrl;
	}
	
	public String getRawResponse() {
		return rawResponse;
	}

	public void setRawResponse(String string) {
		this.rawResponse = string;
	}

	
	/**获取错误类型*/
	public int getErrorType() {
		return errorType;
	}

	/**
	 * 设置错误类型<br>
	 * 5-文件不存在<br>
	 * 6-网络失败<br>
	 * 8-地址为空<br>
	 * 9-返回错误<br>
	 * */
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage){
		this.errorMessage = errorMessage;
	}

	public void setFailProcess(ArrayList<String> failProcess) {
		this.failProcess = failProcess;
	}
}
