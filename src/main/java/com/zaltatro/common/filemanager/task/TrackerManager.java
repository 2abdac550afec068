package com.zaltatro.common.filemanager.task;

import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;

import java.util.HashMap;

/**
 * Keeps, for this process, the tracker information reported for each resource and the last failed
 * URL request of each hash. Keys are compared in lower case.
 */
public class TrackerManager {

	private static TrackerManager instance;

	private final HashMap<String, ResourceTrackerInfo> trackerInfos = new HashMap<String, ResourceTrackerInfo>();
	private final HashMap<String, TrackerResult> trackerResults = new HashMap<String, TrackerResult>();

	public static synchronized TrackerManager getInstance() {
		if (instance == null) {
			instance = new TrackerManager();
		}
		return instance;
	}

	private static String keyOf(String key) {
		return key == null ? "" : key.toLowerCase();
	}

	public synchronized void reportTrackerInfo(ResourceTrackerInfo info) {
		if (info != null) {
			trackerInfos.put(keyOf(info.getKey()), info);
		}
	}

	public synchronized ResourceTrackerInfo getTrackerInfo(String key) {
		return trackerInfos.get(keyOf(key));
	}

	public synchronized void putTrackerResult(TrackerResult result) {
		trackerResults.put(keyOf(result.getHash()), result);
	}

	public synchronized TrackerResult getTrackerResult(String hash) {
		return trackerResults.get(keyOf(hash));
	}
}
