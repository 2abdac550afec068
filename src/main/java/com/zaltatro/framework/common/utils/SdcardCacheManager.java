/*
 * Clears cache directories under every available sdcard root. clearCaches always processes the
 * registered default and custom CacheDir lists, keeping entries whose flag shares a bit with the
 * caller's flag. When bit 1 of the caller's flag is set, it also clears the constant deletable and
 * clearable relative dirs plus two absolute dirs from CacheDirSwitcher. Each relative dir is
 * joined to each root, then trimmed (mode 0), emptied (mode 1) or deleted recursively (mode 2).
 * getInstance is not synchronized.
 */
package com.zaltatro.framework.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CacheDirConstants;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.filemanager.CacheDirSwitcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SdcardCacheManager {
	private static SdcardCacheManager instance;
	/**
	 * An entry is processed when (entry.flag & flag) > 0.
	 */
	private final List<CacheDir> defaultDirs = new ArrayList<CacheDir>();
	private final List<CacheDir> customDirs = new ArrayList<CacheDir>();
	
	public static SdcardCacheManager getInstance() {
		if (instance == null) {
			instance = new SdcardCacheManager();
		}
		return instance;
	}
	
	private SdcardCacheManager() {
		// This entry has flag 1, so it is handled only when the caller's flag has its lowest bit
		// set.
		defaultDirs.add(new CacheDir("/kugou/down_c/default/",1));
	}
	
	public void clearCaches(int flag) {
		// Default dirs are trimmed with a maximum of 0, and custom dirs are emptied.
		clearDirsInAllRoots(defaultDirs,0, 0, flag);
		clearDirsInAllRoots(customDirs,1, 0, flag);
		if((flag & 1)>0){
			// Deletable dirs are removed entirely (mode 2), while clearable dirs are only emptied
			// (mode 1).
			clearCachesInAllRoots(CacheDirConstants.DELETABLE_DIRS, 2, 0);
			clearCachesInAllRoots(CacheDirConstants.CLEARABLE_DIRS, 1, 0);
			clearAbsDir(CacheDirSwitcher.getInstance().musicCacheDir, 1);
			clearAbsDir(CacheDirSwitcher.getInstance().externalAppCacheDir, 1);
		}
	}
	
	/**
	 * 清除某个指定的sdcard路径下面的所有文件信息<br/>
	 * <br/>  dirs 和  rootOfSDcard 缺一不可
	 * @param dirs 相对路径
	 * @param rootOfSDcard 目标sdcard路径
	 * @param removeMode   清除模式<br/>	
	 *                     0: 清除文件剪切到最大大小<br/>	
	 *                     1: 清除所有的文件和第一层的目录(忽略第二层以后的目录)<br/>
	 * 					   2: 清除所有文件和目录
	 * @param maxNum       最大值
	 */
	public void clearCachesInRoot(String [] dirs, String rootOfSDcard, int removeMode, int maxNum) {
		// A null dir list or empty root logs an error and clears nothing.
		if (null == dirs || TextUtils.isEmpty(rootOfSDcard) ) {
			DebugLog.logError("KGSDcardCacheMgr::getCacheFileTotalSize()", "dirs " + dirs + " ; rootOfSDcard" + rootOfSDcard);
			return;
		}
		for (String dir : dirs) {
			String cachePath = SdcardManager.joinPath(rootOfSDcard, dir);
			if (null != cachePath) {
				DebugLog.logInfo("KGSDcardCacheMgr::clearCachesByRelativeDirs","cachePath " + cachePath);
				if (removeMode == 0) {
					// A negative maximum is clamped, e.g. -5 becomes 0.
					if (maxNum < 0) {
						maxNum = 0;
					}
					CacheCleaner.trimCache(KGCommonApplication.getAppContext(), cachePath, maxNum);
				} else if (1 == removeMode) {
					CacheCleaner.clearCacheDirectory(cachePath);
				} else if (2 == removeMode){
					FileUtils.deletePathRecursively(cachePath);
				}
			}
		}
	}
	
	/**
	 * 清除所有已挂载的sdcard相对路径清除所有的缓存<br/>
	 * <br/>  
	 * @param removeMode   清除模式<br/>	
	 *                     0: 清除文件剪切到最大大小<br/>	
	 *                     1: 清除所有的文件和第一层的目录(忽略第二层以后的目录)<br/>
	 * 					   2: 清除所有文件和目录
	 * @param maxNum       最大值
	 */
	public void clearCachesInAllRoots(String [] relativeDirs, int removeMode, int maxNum) {
		ArrayList<String> allRootsOfSDcard = SdcardManager.getInstance().getAvailableSdcardPaths();
		if (null == allRootsOfSDcard || null == relativeDirs) {
			DebugLog.logError("KGSDcardCacheMgr::getCacheFileTotalSize()", "dirs " + relativeDirs + " ; allRootsOfSDcard" + allRootsOfSDcard);
			return;
		}
		for (final String root : allRootsOfSDcard) {
			clearCachesInRoot(relativeDirs, root, removeMode, maxNum);
		}
	}
	
	/**
	 * Unlike clearCachesInRoot, only modes 0 and 1 act here, so mode 2 does nothing.
	 */
	private void clearDirsInRoot(List<CacheDir> relativeDirs, String rootOfSDcard, int removeMode, int maxNum,int flag) {
		if (null == relativeDirs || TextUtils.isEmpty(rootOfSDcard) ) {
			DebugLog.logError("KGSDcardCacheMgr::getCacheFileTotalSize()", "dirs " + relativeDirs + " ; rootOfSDcard" + rootOfSDcard);
			return;
		}
		for (CacheDir directory : relativeDirs) {
			// E.g. entry flag 1 with caller flag 3 gives 1 and is cleared, while caller flag 2
			// gives 0 and is skipped.
			if ((directory.flag & flag) > 0) {
				String dir = directory.dir;
				String cachePath = SdcardManager.joinPath(rootOfSDcard, dir);
				if (null != cachePath) {
					DebugLog.logInfo("KGSDcardCacheMgr::clearCachesByRelativeDirs", "cachePath "
							+ cachePath);
					if (removeMode == 0) {
						if (maxNum < 0) {
							maxNum = 0;
						}
						CacheCleaner.trimCache(KGCommonApplication.getAppContext(), cachePath, maxNum);
					} else if (1 == removeMode) {
						CacheCleaner.clearCacheDirectory(cachePath);
					} 
				}
			}
		}
	}
	
	private void clearDirsInAllRoots(List<CacheDir> relativeDirs, int removeMode, int maxNum,int flag) {
		ArrayList<String> allRootsOfSDcard = SdcardManager.getInstance()
				.getAvailableSdcardPaths();
		if (null == allRootsOfSDcard || null == relativeDirs) {
			DebugLog.logError("KGSDcardCacheMgr::getCacheFileTotalSize()",
					"dirs " + relativeDirs + " ; allRootsOfSDcard"
							+ allRootsOfSDcard);
			return;
		}
		for (final String root : allRootsOfSDcard) {
			clearDirsInRoot(relativeDirs, root, removeMode, maxNum,flag);
		}
	}
	
	/**
	 * Takes an absolute path, not joined to any root; mode 0 trims to a maximum of 0, and other
	 * modes besides 1 do nothing.
	 */
	private void clearAbsDir(String absDir,int removeMode){
		if (TextUtils.isEmpty(absDir)) {
			DebugLog.logError("KGSDcardCacheMgr::clearCachesByAbsDir",
					"clear failed " + "absDir " + absDir);
			return;
		}else{
			DebugLog.logInfo("KGSDcardCacheMgr::clearCachesByAbsDir", "absDir " + absDir);
		}
		if (1 == removeMode) {
			CacheCleaner.clearCacheDirectory(absDir);
		} else if (removeMode == 0) {
			CacheCleaner.trimCache(KGCommonApplication.getAppContext(), absDir, 0);
		} 
	}

	/**
	 * A relative cache dir paired with the bit mask matched against the flag passed to
	 * clearCaches.
	 */
	public static class CacheDir {
		public String dir;
		public int flag = 1;

		public CacheDir(String dir, int flag) {
			this.flag = flag;
			this.dir = dir;
		}
	}
}
