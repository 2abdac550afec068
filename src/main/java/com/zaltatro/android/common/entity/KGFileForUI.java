/*
 * Extends the file record with a music entry and a download status for display; setSource writes
 * to the file and, when a music entry is attached, to that entry too.
 */
package com.zaltatro.android.common.entity;

import com.zaltatro.common.filemanager.entity.KGFile;

public class KGFileForUI extends KGFile{

	private KGMusic music;
	
	private int downloadStatus;
	
	public void setDownloadStatus(int status){
		downloadStatus = status;
	}
	
	public KGMusic getMusic(){
		return music;
	}
	
	@Override
	public void setSource(String source) {
		super.setSource(source);
		if (music!=null)
			music.setSource(source);
	}
}
