package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.framework.mymusic.cloud.sync.CloudMusicFile;

import java.util.ArrayList;

/**
 * The files of one cloud playlist as CloudListFileRequestor fetched them. The result code is 144
 * when the service answered; the file list is empty otherwise.
 */
public class CloudListFileData {

	private int resultCode;
	private ArrayList<CloudMusicFile> files = new ArrayList<CloudMusicFile>();

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<CloudMusicFile> getFiles() {
		return files;
	}

	public void addFile(CloudMusicFile file) {
		files.add(file);
	}
}
