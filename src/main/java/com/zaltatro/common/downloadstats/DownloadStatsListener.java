/*
 * Callback contract for download statistics: start, finish and error each receive the file key,
 * quality and the file's holder codes, while holder changes and key clearing report holder-level
 * events instead of single downloads.
 */
package com.zaltatro.common.downloadstats;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;

public interface DownloadStatsListener {
	
	public void onDownloadStart(String fileKey, KGFile file, int quality, int[] statHolders);
	
	public void onDownloadFinished(KGFile file, String fileKey, int quality, int[] statHolders, DownloadStatistics statis);
	
	public void onDownloadError(KGFile file, String fileKey, int quality, int[] statHolders, int type, DownloadStatistics statis);

	public void onHolderTypeChanged(KGFile file, int[] oldHolders, int newHolders);
	
	public void onFileKeysCleared(int holderType, String[] tempFileKeys, String[] cachedFileKeys);
	
}
