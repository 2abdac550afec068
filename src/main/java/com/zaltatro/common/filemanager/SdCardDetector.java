/*
 * Collects candidate music folders once, when the lazily created singleton is built, and dumps
 * them together with mount and storage-root details into a JSON object. The constructor fills
 * detectionDirs from the cache directories, the public Downloads folder and whichever
 * defaultSongDirs exist under the external root. buildBackupInfo then checks each of these paths
 * and clears dumpPending.
 */
package com.zaltatro.common.filemanager;

import android.os.Environment;

import com.zaltatro.common.constant.DownloadPathResolver;
import com.zaltatro.common.constant.StorageChecker;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PathFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdCardDetector {
	private static SdCardDetector instance;
	public final ArrayList<String> detectionDirs = new ArrayList<String>();

	/**
	 * The instance is created on the first call and reused afterwards, so detectionDirs reflects
	 * storage as it was at that moment.
	 */
	public static SdCardDetector getInstance() {
		if (SdCardDetector.instance == null) {
			instance = new SdCardDetector();
		}
		return instance;
	}

	public static String[] defaultSongDirs = {
			"/qqmusic/song/", 
			"/ttpod/song/", 
			"/netease/cloudmusic/Music/",
			"/kgmusic/",
			"/酷狗音乐/",
	};
	

	/**
	 * Starts true and is set false each time buildBackupInfo completes.
	 */
	public static boolean dumpPending = true;

	private SdCardDetector() {
		detectionDirs.addAll(CacheDirSwitcher.getInstance().cacheDirs);

		File temp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (temp != null && temp.exists()) {
			// Downloads is added with a trailing separator, while the song folders below are added
			// through getAbsolutePath without one.
			detectionDirs.add(temp.getAbsolutePath() + File.separator);
		}

		for (String dir : defaultSongDirs) {
			File tmp = new PathFile(StoragePaths.ExternalRoot + dir);
			if (tmp.exists()) {
				detectionDirs.add(tmp.getAbsolutePath());
			}
		}
	}
	
	public JSONObject buildBackupInfo(String addContent) throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("statiscContent", addContent);
		DebugLog.logInfo("SDcardInfoBackUtil::back", "=====begin=====");
		// 挂载信息
		List<ExternalStorageScanner.MountInfo> mounts = ExternalStorageScanner
				.getMountInfos();
		jobj.put("mounts", mounts);
		// sdcard目录信息
		JSONArray sdcardInfos = new JSONArray();
		// sdcard信息
		ArrayList<String> sdcards = ExternalStorageScanner.getSdcardRoots();
		for (String root : sdcards) {
			sdcardInfos.put(DownloadPathResolver.getInstance().getRootInfo(root));
		}
		jobj.put("sdcards", sdcardInfos);
		
		// 探测到的音乐目录
		JSONArray detectionDirsJson = new JSONArray();
		// Each collected folder is run through checkPath, and the result is stored in the array as
		// returned.
		for (String dir : detectionDirs) {
			StorageChecker.PathCheckResult bean = DownloadPathResolver
					.getInstance().checkPath(dir);
			detectionDirsJson.put(bean);
		}
		jobj.put("detectionDirs", detectionDirsJson);
		

		DebugLog.logInfo("SDcardInfoBackUtil::back", "json : " + jobj);
		
		dumpPending = false;
		DebugLog.logInfo("SDcardInfoBackUtil::back", "=====end=====");
		
		return jobj;
	}
}
