/*
 * Drives the app-update flow from one shared instance: showing the update dialog, downloading the
 * update package and keeping the latest offer in shared preferences. startDownload hands the URL
 * to FileDownloader; on completion the file is copied to apkFilePath, the downloaded file removed,
 * and the info marked downloaded and saved as JSON. showCachedUpdateDialog and getCachedVersion
 * load that JSON into cachedMessage once; saveCachedMessage writes only to preferences, so an
 * already loaded cachedMessage keeps its earlier values.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Constants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DialogNotifier;
import com.zaltatro.common.utils.FileDownloader;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.SharedPrefUtil;
import com.zaltatro.android.download.dialog.UpdateDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.DialogTask;
import com.zaltatro.framework.statistics.easytrace.task.ResultTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    private static UpdateManager instance = null;
    /**
     * Chunk size passed to the downloader: 100 × 1024 = 102400.
     */
    public static final Long chunkSize = 100L * 1024;
    public static final  String apkFilePath = StoragePaths.DownApkDir+"kugou.apk";
    public UpdateDialog downloadDialog;
    private UpdateInfo cachedMessage;
    /**
     * Id of the download started by downloadUpdate; -1 before any start and again after one
     * completes.
     */
    private Long downloadId = -1L;
	private UpdateManager() {

	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

    /**
     * 显示升级窗口
     */
    public void showUpdateDialog(final UpdateInfo info, Activity context) {
        // Replaces any previously held dialog reference and logs a show event carrying the
        // version.
        downloadDialog = new UpdateDialog(context, info);
        downloadDialog.show();
        BackgroundServiceUtil.trace(new DialogTask(context, EasyTraceEvents.UPDATE_DIALOG_SHOW, true, 1, info.getVersion()));
    }

    public void showCachedUpdateDialog(Activity context) {
        // Preferences are read only while nothing is loaded; if they hold nothing, no notification
        // is posted and no dialog shown.
        if(cachedMessage == null)
            cachedMessage = loadCachedMessage();
        if(cachedMessage != null) {
            DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);
            showUpdateDialog(cachedMessage, context);
        }
    }

    public String getCachedVersion() {
        if(cachedMessage == null)
            cachedMessage = loadCachedMessage();
        // Empty string when no offer has been saved.
        return cachedMessage == null ? "" : cachedMessage.getVersion();
    }

    public long startDownload(final UpdateInfo info) {
        // This local shadows the field; -1 is returned when the network is down or info is null,
        // and then no download starts.
        long downloadId = -1;
        if (AppInfoUtils.isNetworkAvailable(KGCommonApplication.getAppContext()) && info != null) {
            BackgroundServiceUtil.trace(new ResultTask(KGCommonApplication.getAppContext(), EasyTraceEvents.UPDATE_DOWNLOAD, true, 1,
                    info.getVersion()));
            // The callbacks below can run after this method has returned, and they keep using the
            // info passed to this call.
            downloadId = FileDownloader.getInstance().download(1007, "kugou",
                    info.getUrl(), chunkSize, new FileDownloader.Callback() {
                        @Override
                        public void onStart(String key) {
                            DebugLog.logInfo("KugouDownloadUtil", "onStart key:" + key);
                        }

                        @Override
                        public void onProgress(String key, int percent) {
                            DebugLog.logInfo("KugouDownloadUtil", "onProgress key:" + key + " progress:" + percent);
                        }

                        @Override
                        public void onCancel(String key) {

                        }

                        @Override
                        public void onComplete(String key, String filePath) {
                            DebugLog.logInfo("KugouDownloadUtil", "onComplete key:" + key + " path:" + filePath);
                            // Clears the field, not the local, so the id stored by downloadUpdate
                            // returns to -1 before the file is copied.
                            UpdateManager.this.downloadId = -1L;
                            // Copies to the fixed apkFilePath and then deletes the downloaded
                            // file, so every update lands at the same path.
                            FileUtils.copyFile(filePath, apkFilePath);
                            FileUtils.deletePathRecursively(filePath);
                            BackgroundServiceUtil.trace(new ResultTask(KGCommonApplication.getAppContext(), EasyTraceEvents.UPDATE_DOWNLOAD, true, 2,
                                    info.getVersion()));
                            info.setDownLoaded(true);
                            // Persists the info with isDownLoaded true, which loadCachedMessage
                            // later restores.
                            UpdateManager.this.saveCachedMessage(info);
                        }

                        @Override
                        public void onError(String key, int errorCode) {
                            BackgroundServiceUtil.trace(new ResultTask(KGCommonApplication.getAppContext(), EasyTraceEvents.UPDATE_DOWNLOAD, false, 2,
                                    3, info.getVersion()));
                        }
                    });
        }

        return downloadId;
    }

	
	public void downloadUpdate(UpdateInfo info) {
		downloadId = startDownload(info);
	}

	/**
	 * Returns null when nothing was saved; if the saved text is not valid JSON the exception is
	 * printed and an UpdateInfo holding only default values is returned.
	 */
	public UpdateInfo loadCachedMessage() {
		UpdateInfo updateInfo = new UpdateInfo();
		SharedPrefUtil spu = SharedPrefUtil.getInstance(KGCommonApplication
				.getAppContext());
		String saveString = spu.getString("app_path_kugou_key_cache");

		if (TextUtils.isEmpty(saveString)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(saveString);
			// opt methods give empty, 0 or false for missing keys, so an entry saved with fewer
			// keys still loads.
			updateInfo.setContent(jsonObject.optString("content"));
			updateInfo.setTitle(jsonObject.optString("title"));
			updateInfo.setVersion(jsonObject.optString("version"));
			updateInfo.setUrl(jsonObject.optString("url"));
			updateInfo.setInterval(jsonObject.optInt("interval"));
			updateInfo.setDownLoaded(jsonObject.optBoolean("isDownLoaded"));
			updateInfo.setCacheTime(jsonObject.optLong("cacheTime"));
			updateInfo.setCloseDialog(jsonObject
					.optBoolean("isCloseDialog"));
			updateInfo.setAlertMode(jsonObject.optInt("alertMode"));
			updateInfo.setUpdate(jsonObject.optBoolean("isUpdate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updateInfo;
	}

	public void saveCachedMessage(UpdateInfo cachedMessage) {
		
		// A null info is ignored, leaving any saved entry as it was.
		if(cachedMessage == null) {
			return;
		}
		
		JSONObject json = new JSONObject();

		try {
			// Keys must match those read in loadCachedMessage.
			json.put("content", cachedMessage.getContent());
			json.put("title", cachedMessage.getTitle());
			json.put("version", cachedMessage.getVersion());
			json.put("url", cachedMessage.getUrl());
			json.put("title", cachedMessage.getTitle());
			json.put("interval", cachedMessage.getInterval());
			json.put("isDownLoaded", cachedMessage.getDownLoaded());
			json.put("cacheTime", cachedMessage.getCacheTime());
			json.put("isCloseDialog", cachedMessage.getCloseDialog());
			json.put("alertMode", cachedMessage.getAlertMode());
			json.put("isUpdate", cachedMessage.getUpdate());

			SharedPrefUtil spu = SharedPrefUtil.getInstance(KGCommonApplication
					.getAppContext());
			spu.putString("app_path_kugou_key_cache", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
