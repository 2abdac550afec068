package com.zaltatro.common.filemanager.downloadengine;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.FileDownloadState;

/**
 * A change of a download's state (an ordinal of FileDownloadState) as the engine reports it, with
 * the error code, its detail, the trace of what was tried and, at the end, the statistics.
 */
public class DownloadStateInfo {

	private String key;
	private int state;
	private int error;
	private String errorDetail;
	private final StringBuilder trace = new StringBuilder();
	private DownloadStatistics statistics;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getState() {
		return state;
	}

	public FileDownloadState getFileState() {
		return FileDownloadState.values()[state];
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getError() {
		return error;
	}

	public int getErrorCode() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public String getErrorMessage() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	public void appendTrace(String content) {
		trace.append(content);
	}

	public String getTraceInfo() {
		return trace.toString();
	}

	public String getSwitchDirContent() {
		return trace.toString();
	}

	public void createStatistics() {
		statistics = new DownloadStatistics();
	}

	public DownloadStatistics getStatistics() {
		return statistics;
	}
}
