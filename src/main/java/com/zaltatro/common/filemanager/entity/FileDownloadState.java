/*
 * Lists the states a file download can be in, from none and waiting through downloading to
 * stopped, failed or succeeded.
 */
package com.zaltatro.common.filemanager.entity;

public enum FileDownloadState {
	FILE_DOWNLOAD_STATE_NONE, FILE_DOWNLOAD_STATE_WAITING, FILE_DOWNLOAD_STATE_DOWNLOADING, FILE_DOWNLOAD_STATE_STOP, FILE_DOWNLOAD_STATE_FAILED, FILE_DOWNLOAD_STATE_SUCCEEDED
}
