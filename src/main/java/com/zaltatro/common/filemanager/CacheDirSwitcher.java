/*
 * Recovers downloads whose temporary cache directory has become unusable by finding another
 * writable directory, moving the cache there and restarting the job. A lazily created single
 * instance builds the list of candidate directories when it is constructed and again on every
 * storage-root change. switchCacheDir is the entry point: it limits retries per file id, then
 * either switches the storage root through createSwitchBean or walks resolveTryDirBean's chain,
 * and applySwitchResult turns the chosen TryDirBean into a result plus a trace line on the
 * DownloadStateInfo. processCantCreateTarget separately offers a directory-change dialog at most
 * once a minute.
 */
package com.zaltatro.common.filemanager;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.DownloadDirConstants;
import com.zaltatro.common.constant.DownloadPathResolver;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.constant.SdcardMgrBase;
import com.zaltatro.common.constant.StorageChecker.StorageInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.task.FileDownloadTask;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存文件夹,并处理各种异常
 */
public class CacheDirSwitcher {

	/**
	 * Rebuilt by refreshCacheDirs from the current storage root; fallbackDirBean tries it before
	 * the candidate list unless the job already sits in it.
	 */
	private String defaultDir; // 默认缓存目录

	/**
	 * Fills the lists before registering the listener, so the instance is usable at once;
	 * afterwards each storage-root change rebuilds the lists in place.
	 */
	private CacheDirSwitcher() {

		refreshCacheDirs();

		SdcardManager.getInstance().addListener(new SdcardMgrBase.SdcardChangeListener() {

			@Override
			public void onSdcardChanged(String rootPath, String oldString) {
				DebugLog.logInfoAll("FileErrorMgronSwitchSDcard",
						"rootPath " + rootPath);
				refreshCacheDirs();
			}
		});
	}

	/**
	 * Creates the instance on the first call; that first call therefore reads storage and
	 * registers the change listener.
	 */
	public static CacheDirSwitcher getInstance() {
		if (instance == null)
			instance = new CacheDirSwitcher();
		return instance;
	}

	private static CacheDirSwitcher instance;

	/**
	 * 候选缓存路径
	 */
	public final List<String> cacheDirs = new Vector<String>();
	/**
	 * 存在的音乐目录根路径，用于查找可用的下载目录
	 */
	public final ArrayList<String> sdRootDirs = new ArrayList<String>();
	/**
	 * Attempts made by switchCacheDir per file id; this class only adds or increments entries, so
	 * a file id that reached 3 stays refused for the life of the instance.
	 */
	private final HashMap<Long, Integer> retryCounts = new HashMap<Long, Integer>();

	/**
	 * Set only when the public music directory exists after mkdirs; a later refresh that fails
	 * clears hasMusicDir but keeps this last value.
	 */
	public String musicCacheDir;
	public boolean hasMusicDir = false;

	/**
	 * Set whenever the app-specific external music directory is non-null; unlike the public one it
	 * is not created or checked for existence here.
	 */
	public String externalAppCacheDir;
	public boolean hasAppDir = false;

	@SuppressLint("NewApi")
	@SuppressWarnings("HardCodedStringLiteral")
	private void refreshCacheDirs() {
		// Clearing first makes every refresh a full rebuild, and resetting the flags keeps the
		// trace from applySwitchResult about this rebuild only.
		cacheDirs.clear();
		sdRootDirs.clear();
		hasMusicDir = false;
		hasAppDir = false;
		try {
			// Order matters: findWritableDirBean takes the first writable entry, so the two sub
			// directories under the current root are tried before the music directories.
			String root = SdcardManager.getCurrentRootPath();
			cacheDirs.add(root + DownloadDirConstants.CACHE_SUB_DIRS[0]);
			cacheDirs.add(root + DownloadDirConstants.CACHE_SUB_DIRS[1]);
			defaultDir=SdcardManager.resolveCurrentPath("/kugou/down_c/default/");

			File temp = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			if (null != temp) {
				// The mkdirs result is ignored; checking exists afterwards also accepts a
				// directory that was already there.
				temp.mkdirs();
				if (temp.exists()) {
					// Only the path of the cache subfolder is built here; isDirWritable creates it
					// when it is probed.
					musicCacheDir = temp.toString() + "/kugou_down_c/";
					cacheDirs.add(musicCacheDir);
					// sdRootDirs gets the music directory itself, not the cache subfolder;
					// getValidDownloadDir probes it when no storage root is usable.
					sdRootDirs.add(temp.toString());
					hasMusicDir = true;
				}
			}
			temp = KGCommonApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
			if (null != temp) {
				externalAppCacheDir = temp.toString() + "/kugou_down_c/";
				cacheDirs.add(externalAppCacheDir);
				sdRootDirs.add(temp.toString());
				hasAppDir = true;
			}
		} catch (Throwable e) {
			// A failure part way, such as a missing app context, leaves the lists holding whatever
			// was added before it.
			e.printStackTrace();
		}

	}

	/**
	 * @param engine
	 *            下载引擎
	 * @param job
	 *            FileDownloadTask任务 移动缓存文件夹
	 * @param info
	 *            DownloadStateInfo 下载状态信息
	 * @return 是否成功
	 */
	public boolean switchCacheDir(DownloadEngine engine, FileDownloadTask job,
			DownloadStateInfo info) {
		// Without a temp path there is nothing to move, so the call fails before any retry is
		// counted.
		if (engine == null || job == null || info == null
				|| TextUtils.isEmpty(job.getTempPath())) {
			return false;
		}

		boolean check = false;
		String traceContent;
		final Long jobId = job.getFileId();
		// Retry budget: the first call stores 0 and later calls store 1, 2, 3; once the stored
		// value is 3 the call returns false before any work, so a file id gets at most four
		// attempts.
		Integer tryNum = retryCounts.get(jobId);
		if (tryNum != null) {
			if (tryNum >= 3) {
				traceContent = "tryNum:" + tryNum + "; no need try";
				info.appendTrace(traceContent);
				DebugLog.logErrorAll("FileErrorMgrprocessError", job.getFileName()
						+ " " + job.getFileId() + "尝试次数 " + tryNum + "不再尝试");
				return check;
			}
		} else {
			tryNum = -1;
		}
		tryNum = tryNum + 1;
		retryCounts.put(jobId, tryNum);

		// The time is recorded only while the detector has a dump pending; -1 keeps it out of
		// applySwitchResult's trace.
		if (SdCardDetector.dumpPending) {
			switchStartTime = System.currentTimeMillis();
		} else {
			switchStartTime = -1;
		}

		// Only codes 115 and 104 lead to recovery; any other code returns false after still using
		// up one retry.
		switch (info.getErrorCode()) {
		// Code 115 goes straight to a storage-root switch; a null bean means createSwitchBean's
		// switch budget is spent.
		case 115:
            TryDirBean dir = createSwitchBean(engine, job, info);
            if (dir != null) {
                check = applySwitchResult(engine, dir, job, info);
            } else {
                check = false;
            }
            break;
		case 104:
			String msg = info.getErrorMessage();
            // For 104 only these five exact messages start recovery; any other message falls
            // through with false. Unlike the 115 branch, this one stores tryNum on the bean and
            // reports statistics.
            if ("errno=2".equals(msg) || "errno=16".equals(msg)
					|| "errno=13".equals(msg) || "errno=20".equals(msg)
					|| "errno=30".equals(msg)) {
				// resolveTryDirBean does not return null, because its last step always builds a
				// bean.
				TryDirBean dirBean = resolveTryDirBean(engine, job, info);
				dirBean.tryNum = tryNum;
				check = applySwitchResult(engine, dirBean, job, info);
				reportSwitchStat(info, check);
			}
		}

		return check;
	}

	/**
	 * Tries targets in a fixed order: recreate the original directory (code 1), the default
	 * directory (2), the first writable candidate (3). Only when none works (-1) does it attempt a
	 * storage switch and copy that bean's code and dir, so -1 becomes -2 or 4; with the switch
	 * budget spent it stays -1.
	 */
	@SuppressWarnings("HardCodedStringLiteral")
	private TryDirBean resolveTryDirBean(DownloadEngine engine,
			FileDownloadTask job, DownloadStateInfo info) {
		String tempPath = job.getTempPath();
		FilePath myFile = new FilePath(tempPath);
		String currentDir = myFile.getParentPath();
		String fileName = myFile.getFileName();
		// The trailing separator gives currentDir the same trailing-slash form as the literal
		// defaultDir is resolved from, so fallbackDirBean's string comparison can match.
		if (!TextUtils.isEmpty(currentDir)) {
			currentDir += File.separator;
		}

		TryDirBean bestDir = prepareDirBean(currentDir, fileName);
		if (bestDir == null) {
			bestDir = fallbackDirBean(currentDir, fileName);
		}

		if (bestDir == null) {
			bestDir = findWritableDirBean(fileName, cacheDirs);
		}

		if (bestDir.code == -1) {
			TryDirBean sourceBean = createSwitchBean(engine, job, info);
			if (sourceBean != null) {
				bestDir.code = sourceBean.code;
				bestDir.dir = sourceBean.dir;
			}
		}

		return bestDir;
	}

	/**
	 * Moves the cache onto another usable storage root and makes that root current. switchCount is
	 * shared by all jobs and only increased in this class: calls one to five pass the check, the
	 * sixth and later return null. The four conditions are evaluated in order, so a failed move
	 * skips the root switch; on success the lists are rebuilt for the new root.
	 */
	private TryDirBean createSwitchBean(DownloadEngine engine,
			FileDownloadTask job, DownloadStateInfo info) {
		TryDirBean bean = null;
		if (switchCount > 4) {
			return bean;
		}
		switchCount = switchCount + 1;

		String tempPath = job.getTempPath();
		FilePath myFile = new FilePath(tempPath);
		bean = new TryDirBean();
		bean.fileName = myFile.getFileName();
		bean.code = -2; // 切换sdcard失败
		ArrayList<StorageInfo> list = DownloadPathResolver.getInstance().getStorageInfos();
		StorageInfo sdInfo = DownloadPathResolver.findUsableRoot(tempPath, list);

		if (sdInfo != null) {
			String defaultDir  = DownloadPathResolver.checkSubDirs(sdInfo);
			if (!TextUtils.isEmpty(defaultDir)
					&& !TextUtils.isEmpty(bean.fileName)
					&& moveCacheFile(engine, job, defaultDir, bean.fileName)
					&& CommonServiceUtil.switchSdcard(sdInfo.rootPath,
							false)) {
				// 切换真实的sdcard

				refreshCacheDirs();

				// Removes the old temp file and both info-file names: for /a/b/x.tmp these are
				// /a/b/x.tmp.info and, through getInfoFilePath, /a/b/info_x.tmp.info.
				FileUtils.deletePathRecursively(tempPath);
				FileUtils.deletePathRecursively(tempPath + ".info");
				FileUtils.deletePathRecursively(getInfoFilePath(tempPath));

				bean.code = 4; // 已切换sdcard
				bean.dir = defaultDir;
			}
		}
		return bean;
	}

	/**
	 * Probes by creating the directory if needed and then an empty file named by the current
	 * millisecond time inside it; the probe is deleted whatever the outcome. Empty input, a
	 * directory that cannot be made, or an existing file of that name (createNewFile then returns
	 * false) all give false.
	 */
	public static boolean isDirWritable(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		boolean writable = false;
		File file = new PathFile(dir);
		file.mkdirs();
		if (file.exists()) {
			boolean flag = true;
			File temp = new PathFile(file.getAbsoluteFile() + "/"
					+ System.currentTimeMillis());
			try {
				flag = temp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
			writable = flag;
			FileUtils.deleteFile(temp);
		}
		return writable;
	}

	/**
	 * Handles a cache directory that has disappeared; if it still exists the result is null.
	 * mkdirs is tried first: if that works the loop stops at once. If not, it climbs to the
	 * highest missing ancestor (file) below the nearest existing one (fileTemp), stopping at "/".
	 * Only when that existing ancestor's path contains the lowercase marker tested below is the
	 * branch recreated and probed. The bean has no dir, which code 1 does not need.
	 */
	private TryDirBean prepareDirBean(String currentDir, String fileName) {
		if (TextUtils.isEmpty(currentDir)) {
			return null;
		}
		File file = new PathFile(currentDir);
		if (!file.exists()) {
			file.mkdirs();
			File fileTemp = file.getParentFile();
			while (fileTemp != null
					&& !"/".equals(fileTemp.getPath())
					&& !fileTemp.exists()) {
				file = fileTemp;
				fileTemp = file.getParentFile();
			}

			if (fileTemp != null) { // 校验只建立
			// /Kugou/Music/等文件夹
			String validPath = fileTemp.getAbsolutePath();
			if (validPath != null
					&& validPath.contains("kugou")) {
					boolean is_check_dir = true;
					if (!file.exists()) {
					FileUtils.deleteFileTracked(file, 3);
					is_check_dir = file.mkdirs();
					}
					if (is_check_dir) {
					if (isDirWritable(file.getAbsolutePath())) {
						TryDirBean bean = new TryDirBean();
						bean.code = 1; // 原目录可重新创建并可写
						bean.fileName = fileName;
						return bean;
					}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Count max try when cantcreatefile
	 */
	private int switchCount = 0;
	/**
	 * Record timestamp while exception happen
	 */
	private long switchStartTime = -1;

	/**
	 * The comparison is an exact string match, so the same directory written in another form is
	 * treated as different and may be chosen again.
	 */
	private TryDirBean fallbackDirBean(String currentDir, String fileName) {
		boolean isCur = defaultDir.equals(currentDir);

		if (!isCur && isDirWritable(defaultDir)) {
			TryDirBean bean = new TryDirBean();
			bean.fileName = fileName;
			bean.dir = defaultDir;
			bean.code = 2; // 默认目录可写
			return bean;
		}
		return null;
	}

	/**
	 * Maps the code to a result: 1 and 4 need no further work (directory recreated, or moved
	 * during the storage switch), 2 and 3 move the cache now, -1 and -2 fail, and any other code
	 * also gives false. Every call appends one semicolon-separated trace line with the code,
	 * target, retry number and candidate state.
	 */
	@SuppressWarnings("HardCodedStringLiteral")
	private boolean applySwitchResult(DownloadEngine engine, TryDirBean bean,
			FileDownloadTask job, DownloadStateInfo info) {
		if (engine == null || bean == null || job == null || info == null) {
			return false;
		}

		boolean succ = false;
		String oldDir = null;
		switch (bean.code) {
		case 1: // 原目录可重新创建并可写
			succ = true;
			oldDir = job.getTempPath();
			break;
		case 2: // 默认目录可写
		case 3: // 候选目录可写
			oldDir = job.getTempPath();
			succ = moveCacheFile(engine, job, bean.dir, bean.fileName);
			break;
		case 4: // 已切换sdcard
			succ = true;
			break;
		case -1: // 没有可写的目录
			succ = false;
			DebugLog.logErrorAll("FileErrorMgr::switchCacheDir",
					job.getFileName() + " TryDirBean.CODE_TRY_DIRS_CREATE_FAILED ");
			break;
		case -2: // 切换sdcard失败
			succ = false;
			DebugLog.logErrorAll("FileErrorMgr::switchCacheDir",
					job.getFileName() + " TryDirBean.CODE_TRY_SWITCH_SDCARD_FAILD ");
			break;
		}

		@SuppressWarnings("concatenation")
		String traceContent = "";
		traceContent += "code:" + bean.code + ";";
		traceContent += ("tryDir:" + bean.dir + ";");
		traceContent += ("tryNum:" + bean.tryNum + ";");
		traceContent += ("standbyDirNum:" + cacheDirs.size() + ";");
		traceContent += ("addedDir1:" + hasMusicDir + ";");
		traceContent += ("addedDir2:" + hasAppDir + ";");

		if (oldDir != null) {
			traceContent += ("oldDir:" + oldDir + ";");
		}

		if (switchStartTime > 0) {
			traceContent += ("currentTime:" + switchStartTime + ";");
		}

		// switchCount is shared, so this shows storage switches made so far for any job.
		if (switchCount > 0) {
			traceContent += ("mNumSwitchSDcard:" + switchCount + ";");
		}

		info.appendTrace(traceContent);
		return succ;
	}

	/**
	 * Puts "info_" before the last path segment and appends ".info": /a/b/x.tmp gives
	 * /a/b/info_x.tmp.info. With no '/', lastIndex is -1 and the result is "info_" plus the whole
	 * path.
	 */
	@SuppressWarnings("StringBufferWithoutInitialCapacity")
    private static String getInfoFilePath(String tempPath) {
		int lastIndex = tempPath.lastIndexOf('/');
		return new StringBuilder(tempPath.substring(0, lastIndex + 1))
				.append("info_").append(tempPath.substring(lastIndex + 1))
				.append(".info")
				.toString();
	}

	/**
	 * Stops the job, moves the old directory through FileManager, points the job at
	 * defaultCacheDir + fileName and starts it again; as the name is appended directly,
	 * defaultCacheDir must end with a separator. It fails without touching the job only when the
	 * temp path has no parent; moveCacheDir's outcome does not affect the result.
	 */
	private boolean moveCacheFile(DownloadEngine engine, FileDownloadTask job,
			String defaultCacheDir, String fileName) {
		String tempPath = job.getTempPath();

		FilePath tempFile = new FilePath(tempPath);
		boolean succ = false;
		String oldDir = tempFile.getParentPath();
		if (!TextUtils.isEmpty(oldDir)) {
			engine.stopJob(job.getFileId());
			FileManager.getInstance().moveCacheDir(oldDir, defaultCacheDir);
			job.setTempPath(defaultCacheDir + fileName);
			engine.startJob(job.getFileInfo());
			succ = true;
		}
		return succ;
	}

	/**
	 * Probes dirs in list order and stops at the first writable one, and each probe may create
	 * that directory. Returns code 3 with the directory, or -1 with a null dir; it does not return
	 * null.
	 */
	private TryDirBean findWritableDirBean(String fileName, List<String> dirs) {
		String tryDir = null;
		if (dirs != null) {
			for (String dir : dirs) {
				if (isDirWritable(dir)) {
					tryDir = dir;
					break;
				}
			}
		}
		TryDirBean bean = new TryDirBean();
		bean.fileName = fileName;
		if (tryDir != null) {
			bean.dir = tryDir;
			bean.code = 3; // 候选目录可写
		} else {
			bean.dir = null;
			bean.code = -1; // 没有可写的目录
		}
		return bean;
	}

	@SuppressWarnings({"concatenation", "HardCodedStringLiteral"})
	private void reportSwitchStat(DownloadStateInfo info, boolean check) {
		if (SdCardDetector.dumpPending) {
			String traceContent = "statistContent:" + info.getErrorMessage()
					+ "," + switchStartTime + "," + check + ";";

			try {
				JSONObject jobj = SdCardDetector.getInstance()
						.buildBackupInfo(traceContent);
				if (null == jobj) {
					return;
				}
				traceContent = " sdcardMsg:" + jobj.toString() + "; ";
				info.appendTrace(traceContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * code: 1 original recreated, 2 default dir, 3 candidate, 4 storage switched, -1 nothing
	 * writable, -2 switch failed. dir is left unset for code 1, and tryNum is set only on the 104
	 * path.
	 */
	public static class TryDirBean {
		public int code;
		public String dir;
		public String fileName;
		public int tryNum;
	}


	/**
	 * Prefers a usable storage root from the resolver; only when none is found does it probe
	 * sdRootDirs from the last refresh. Returns null if neither gives a directory, and probing may
	 * create directories.
	 */
	public String getValidDownloadDir() {
		ArrayList<StorageInfo> list = DownloadPathResolver.getInstance().getStorageInfos();
		StorageInfo info = DownloadPathResolver.findUsableRoot(null, list);
		String validDir = null;

		if (info != null) {
            validDir = DownloadPathResolver.getKgmusicDir(info);
		} else {
			TryDirBean bean = findWritableDirBean("", sdRootDirs);
			if (bean.code == 3) {
				validDir = bean.dir;
			}
		}
		return validDir;
	}

	/**
	 * Milliseconds of the last handled call; starting at 0 lets the first call through.
	 */
	private long lastProcessTime = 0;

	/**
	 * 处理无法创建下载目标文件的情况，一分钟内只处理一次
	 */
	public boolean processCantCreateTarget() {
		boolean result = false;
		DebugLog.logInfoAll("FileErrorMgr", "processCantCreateDownloadTargetFile begin");
		long current = System.currentTimeMillis();

		// Calls within 60000 ms of the last handled one return false with no dialog or toast. The
		// time is stored before the search, so a failed search also blocks another try for a
		// minute.
		if ((current - lastProcessTime >= 60000L)) {

			lastProcessTime = current;

			String validDir = getValidDownloadDir();
			if (!TextUtils.isEmpty(validDir)) {
				// 弹出切换下载目录的对话框
				showChangeDirDialog(validDir);
				result = true;
			} else {
				Toast.makeText(KGCommonApplication.getAppContext(), "下载路径为空", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * Finds the dialog class by name and calls its static showDlg(String) by reflection; a static
	 * invoke ignores the receiver argument. Failures are only printed, so processCantCreateTarget
	 * still returns true.
	 */
	@SuppressWarnings({"unchecked", "HardCodedStringLiteral"})
    private void showChangeDirDialog(String tryDir) {
		DebugLog.logInfoAll("FileErrorMgrshowSwitchDownloadDirDlg", "=======begin========");
		try {
			Class clazz = Class
					.forName("com.zaltatro.android.app.dialog.confirmdialog.DialogChangeDownloadDir");

			Method staticMethod = clazz.getMethod("showDlg", new Class[]{String.class});
			staticMethod.invoke(clazz, tryDir);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty path leaves file null; getFileName then returns null, and getParentPath catches the
	 * resulting exception and returns null, as it also does for a path without a parent.
	 */
	class FilePath {

		private File file;

		FilePath(String path) {
			if (!TextUtils.isEmpty(path)) {
				file = new PathFile(path);
			}
		}

		String getParentPath() {
			String parentPath = null;
			try {
				parentPath = file.getParentFile().getAbsolutePath();
			} catch (Exception e) {
				DebugLog.logErrorAll("FileErrorMgr", e.getMessage());
			}
			return parentPath;
		}

		String getFileName() {
			return file != null ? file.getName() : null;
		}
	}

}
