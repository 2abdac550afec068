package com.zaltatro.common.filemanager.downloadengine;

/**
 * What the engine reports about how a file is being fetched. The HTTP transfer reports mode 0;
 * DOWNLOAD_MODE_P2P marks a peer-to-peer download.
 */
public class StatInfo {

	public static final int DOWNLOAD_MODE_P2P = 1;
}
