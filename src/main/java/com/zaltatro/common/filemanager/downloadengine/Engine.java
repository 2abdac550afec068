/*
 * Defines the two listener types of the download engine: state and progress reports keyed by task,
 * and NAT detection results.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class Engine {

	public interface Callback {
		void onStateChanged(String key, DownloadStateInfo info);

		void onStatusChanged(String key, DownloadStatusInfo info);
	}

	public interface NatListener {
		void onNatDetected(String ip, int port, int natType);

		void onNatFailed();
	}
}
