/*
 * Asks a remote update service whether a newer build exists and leads the user through the update
 * choices. checkUpdate stores the caller's message, download link and callback, then builds a
 * query URL from the package name, version and SDK level. A worker thread adds the installed APK's
 * MD5 and fetches JSON into an UpdateInfo, then posts it to a main-thread Handler. That Handler
 * runs the callback first and the private listener second. The listener picks the standard dialog,
 * the save-traffic dialog, or an error notification based on the update type.
 */
package com.zaltatro.android.setting.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.Constants;
import com.zaltatro.common.utils.DialogNotifier;
import com.zaltatro.common.utils.Md5Util;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.FileDownloader;
import com.zaltatro.framework.statistics.kpi.StypeReport;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class UpdateChecker {

	private Activity activity;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
		// One progress dialog is made per checker and reused by every confirm click in the
		// save-traffic dialog.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍候");
	}

	public static interface UpdateListener {
		public void onResponse(UpdateInfo updateInfo);
	}

	private String updateMessage;
	private String updateUrl;
	private UpdateShowCallback callback;
	private static String appToken = "YOUR_APP_TOKEN";
	private static String appId = "YOUR_APP_ID";
	private ProgressDialog progressDialog;
	/**
	 * Written on the worker thread from the response's downurl and later used as the link for the
	 * assistant download in the save-traffic confirm path.
	 */
	private String downloadUrl;

	/**
	 * @param updateMsg
	 *            服务器端返回结果得到的文案
	 * @param updateUrl
	 *            更新的下载链接地址
	 * @param beforeDialogShowCallback
	 *            展示dialog之前，需要做一些预处理
	 */
	public void checkUpdate(String updateMsg, String updateUrl,
			UpdateShowCallback beforeDialogShowCallback) {
		// These are stored for the Handler and the listener, which run later on the main thread.
		this.updateMessage = updateMsg;
		this.updateUrl = updateUrl;
		this.callback = beforeDialogShowCallback;
		// 这里必须在主线程被调用
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException(
					"checkUpdate should be called on main thread");
		}

		String url = "http://appupdate.sj.91.com/service.ashx?act=301";

		try {
			String packageName = activity.getPackageName();
			// These defaults are sent if the package info lookup fails or returns null.
			int versionCode = 1;
			String versionName = "";
			int osVerision = Build.VERSION.SDK_INT;

			PackageInfo pinfo = null;
			pinfo = activity.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (pinfo != null) {
				versionCode = pinfo.versionCode;
				versionName = pinfo.versionName;
			}

			url += "&app_id=" + appId;
			url += "&app_token=" + appToken;
			url += "&packageName=" + packageName;
			url += "&versionName=" + versionName;
			url += "&versionCode=" + versionCode;
			url += "&platformVersion=" + osVerision;


		} catch (Exception e) {
			e.printStackTrace();
		}

		final String tempUrl = url;

		// The callback runs before the listener so the caller's preparations finish before any
		// dialog appears.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.onBeforeShow();//确保在dialog show之前被调用
				}
				
				if (listener != null) {
					UpdateInfo response = (UpdateInfo) msg.obj;
					listener.onResponse(response);
				}

			}
		};

		new Thread() {

			public void run() {
				// Starts empty so that a failed fetch still posts a response; if its update type
				// stays null, the listener falls back to the plain download activity.
				UpdateInfo response = new UpdateInfo();
				try {
					// If the MD5 cannot be computed it is null, and string concatenation then
					// sends the literal text "null".
					String md5 = getApkMd5(activity, activity.getPackageName());
					JSONObject object = HttpFetcher.httpGetJson(tempUrl + "&md5=" + md5);
					if (object == null) {
						Message msg = handler.obtainMessage(0, response);
						handler.sendMessage(msg);
						return;
					}
					// optInt and optString yield 0 or an empty string for missing keys instead of
					// throwing.
					response.setUpdateType(object.optInt("updateType"));
					response.setMessage(object.optString("message"));
					response.setPackageName(object.optString("packageName"));
					response.setName(object.optString("name"));
					response.setVersionName(object.optString("versionName"));
					response.setVersionCode(object.optInt("versionCode"));
					response.setFullSize(object.optInt("fullSize"));
					response.setPatchSize(object.optInt("patchSize"));
					response.setUpdateInfo(object.optString("updateInfo"));
					String updateInfo = response.getUpdateInfo();
					if (updateInfo != null) {
						// Update notes sent as HTML are flattened to plain text for display.
						response.setUpdateInfo(Html.fromHtml(updateInfo)
								.toString());
					}
					String url = object.optString("downurl");
					if (url != null) {
						// The link is URL-decoded as UTF-8 and also kept in downloadUrl for the
						// save-traffic download.
						response.setUrl(URLDecoder.decode(url, "UTF-8"));
						downloadUrl = response.getUrl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage(0, response);
				handler.sendMessage(msg);
			}

		}.start();
	}

	private UpdateListener listener = new UpdateListener() {

		@Override
		public void onResponse(UpdateInfo response) {
			// With no usable answer, the checker skips all dialogs and opens the download activity
			// with the caller's link.
			if (response == null || response.getUpdateType() == null) {
				UpdateLauncher.launchDownloadActivity(activity, updateUrl);
				return;
			}
			switch (response.getUpdateType()) {
			// NONE and NORMAL share the standard dialog, which uses the caller's own link and
			// message.
			case NONE:
			case NORMAL:
				UpdateLauncher.showUpdateDialog(activity, updateUrl, updateMessage);
				break;
			case INCREMENTAL:
				int fullSize = response.getFullSize();
				int patchSize = response.getPatchSize();
				// Size saved in MB. For example, fullSize 10485760 and patchSize 2097152 give
				// 8388608 / 1024 / 1024 = 8.0.
				float savesize = (fullSize - patchSize) / 1024f / 1024f;
				showSaveTrafficDialog(savesize);
				break;
			case ERROR:
				// On ERROR, false is posted and no dialog is shown.
				DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
				break;
			}
		}
	};

	/**
	 * Builds two dialogs but shows only updateDialog. installDialog appears only when the user
	 * picks the save-traffic option, and its confirm button either opens the assistant or first
	 * downloads and installs it. Dialog-open state is posted as true before anything is built.
	 */
	public void showSaveTrafficDialog(float savesize) {

		final PopDialog installDialog;

		DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);

		installDialog = new PopDialog(
				activity);
		installDialog.setTitle("提示");
		installDialog.setNegativeText("取消");
		installDialog.setPositiveText("确定");
		installDialog.setButtonMode(2);

		String saveTip = null;
		// The tip text depends on whether the assistant package is already on the device.
		if (isAssistantInstalled()) {
			saveTip = activity.getResources().getString(
					R.string.use_partner_save_tips);
		} else {
			saveTip = activity.getResources().getString(
					R.string.install_partner_save_tips);
		}
		// Keeps at most two decimals and drops trailing zeros. For example, 8.0 prints as "8M" and
		// 3.456 as "3.46M".
		DecimalFormat numberFormat = new DecimalFormat("#.##");

		installDialog.setMessage(String.format(saveTip, "91助手",
				numberFormat.format(savesize) + "M"));
		installDialog.setListener(new PopDialogListener() {
			@Override
			public void onNegativeClick() {
				if (installDialog != null && installDialog.isShowing())
					installDialog.dismiss();
			}

			@Override
			public void onOptionClick(OptionRow row) {

			}

			@Override
			public void onPositiveClick() {
				// The progress dialog is shown first and, if the assistant is installed, dismissed
				// right away before opening the market.
				progressDialog.show();
				StatisticsSender.sendAsync(new StypeReport(activity, 19));
				if (isAssistantInstalled()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					openMarket(activity);
				} else {
					// Waits for the assistant package to be installed, then unregisters itself so
					// it fires once and opens the market page.
					BroadcastReceiver add91Receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							try {
								if (intent
										.getAction()
										.equals(Intent.ACTION_PACKAGE_ADDED)) {
									// For a package-added broadcast the data URI is
									// package:<name>, so the scheme-specific part is the package
									// name.
									String packageName = intent.getData()
											.getSchemeSpecificPart();
									if (packageName != null
											&& packageName
													.equals("com.dragon.android.pandaspace")) {
										BroadcastHelper
												.unregisterGlobalReceiver(this);
										openMarket(context);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_PACKAGE_ADDED);
					// Package-added broadcasts carry a package: data URI, and a filter without
					// this scheme would not match them.
					filter.addDataScheme("package");
					BroadcastHelper
							.registerGlobalReceiver(add91Receiver, filter);

					// The receiver is registered before the download starts, so the install that
					// follows the finished download is not missed.
					FileDownloader.getInstance().download(1004, "91Assist", downloadUrl, new FileDownloader.DownloadListener() {

						@Override
						public void onStart(String path) {

						}

						@Override
						public void onProgress(String path, int percent) {

						}

						@Override
						public void onError(String path, int errorCode) {
							// Unregistering on error means no later install broadcast opens the
							// market.
							BroadcastHelper.unregisterGlobalReceiver(add91Receiver);
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							KGApplication.showMsg("下载91助手出错");
						}

						@Override
						public void onStop(String path) {

						}

						@Override
						public void onComplete(String path, String filePath) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// Starts the system install prompt; the receiver registered above then
							// opens the market page once installation finishes.
							installApk(activity, filePath);
						}
					});
				}

			}
		});

		final PopDialog updateDialog = new PopDialog(
				activity);
		updateDialog.setTitle("更新提示");
		updateDialog.setMessage(updateMessage);
		updateDialog.setMessage(updateMessage);
		updateDialog.setButtonMode(0);
		// These labels must match the strings compared in onOptionClick, because the choice is
		// made by text.
		OptionRow opt1 = new OptionRow("省流量升级");
		OptionRow opt2 = new OptionRow("直接升级");
		updateDialog.addOptionRow(opt1);
		updateDialog.addOptionRow(opt2);
		updateDialog.setNegativeText("下次再说");

		updateDialog.setListener(new PopDialogListener() {
			@Override
			public void onNegativeClick() {
				if (updateDialog != null && updateDialog.isShowing())
					updateDialog.dismiss();
			}

			@Override
			public void onOptionClick(OptionRow row) {
				if ("省流量升级".equals(row.getText())) {
					StatisticsSender.sendAsync(new StypeReport(activity, 15));
					// installDialog is captured from the enclosing method, so it is built even
					// when this option is never chosen.
					installDialog.show();
				} else if ("直接升级".equals(row.getText())) {
					UpdateLauncher.launchDownloadActivity(activity, updateUrl);
				}
			}

			@Override
			public void onPositiveClick() {

			}
		});
		StatisticsSender.sendAsync(new StypeReport(activity, 14));
		updateDialog.show();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, and the catch turns that
	 * into false.
	 */
	private boolean isAssistantInstalled() {
		PackageManager pm = activity.getPackageManager();
		try {
			String package_name = "com.dragon.android.pandaspace";
			if (pm.getPackageInfo(package_name,
					PackageManager.GET_ACTIVITIES) != null) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Returns null when the path is not a regular file or MD5 is unavailable.
	 */
	private static String computeFileMd5(String fileName) {
		File updateFile = new PathFile(fileName);
		if (updateFile.isFile()) {
			try {
				return Md5Util.hashFileWith(updateFile, MessageDigest.getInstance("MD5"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * First tries the assistant's own market URI, restricted to that package, for this app's
	 * package name. It falls back to the generic market URI, and does nothing if neither can be
	 * handled.
	 */
	private static void openMarket(Context context) {
		try {
			String packageName = context.getPackageName();
			Uri uri = Uri.parse("91market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("AUTODOWNLOAD", true);
			intent.putExtra("FROMUPDATE", true);
			intent.setPackage("com.dragon.android.pandaspace");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean supportIntent1 = canHandleIntent(context, intent);
			if (supportIntent1) {
				context.startActivity(intent);
			} else {
				String marketUrl = "market://details?id=";
				String url = marketUrl + packageName;
				uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean supportIntent2 = canHandleIntent(context, intent);
				if (supportIntent2) {
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The intent is supported when at least one activity resolves it; any exception counts as
	 * unsupported.
	 */
	private static boolean canHandleIntent(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager(); // 初始化packageManager
		try {
			List<ResolveInfo> additionalPackageList = packageManager
					.queryIntentActivities(intent, 0); // 判断是否可以接收处理该Intent
			return !additionalPackageList.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hashes the installed APK at the package's sourceDir; returns null when the package is not
	 * found.
	 */
	public static String getApkMd5(Context context, String pkgName) {
		String md5Sum = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(pkgName, 0);
			if (appInfo != null) {
				String sourDir = appInfo.sourceDir;
				File pkg = new PathFile(sourDir);
				String absolutePath = pkg.getAbsolutePath();
				md5Sum = computeFileMd5(absolutePath);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return md5Sum;
	}

	private static void installApk(Context context, String filePath) {
		try {
			File apkFile = new PathFile(filePath);
			// Does nothing when the downloaded file is missing. NEW_TASK lets the install prompt
			// start from a context that is not an Activity.
			if (apkFile.exists()) {
				Uri uri = Uri.fromFile(apkFile);
				Intent promptInstall = new Intent(Intent.ACTION_VIEW);
				promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				promptInstall.setDataAndType(uri,
						"application/vnd.android.package-archive");
				promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(promptInstall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
