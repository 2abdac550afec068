/*
 * Checks a server for a newer app version off the UI thread, then decides on the UI thread whether
 * to show an update dialog, start or resume a silent download, show a previously downloaded
 * package, or report that there is no update. checkUpdate starts a HandlerThread and posts message
 * 1. BackgroundHandler runs the request and forwards the result to UiHandler as message 1 (update
 * info), 2 (failure) or 3 (no data). UiHandler either runs handleUpdateInfo or falls back to the
 * cached entry through isCacheCanshowDialog, then tries to stop the thread. All paths share the
 * cached UpdateInfo kept by UpdateManager and the package file at UpdateManager.apkFilePath, and
 * most branches post a DIALOG_TYPE_UPDATE notify saying whether a dialog was shown.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.R;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateTipDialog;
import com.zaltatro.android.setting.update.QihooUpdater;
import com.zaltatro.android.setting.update.SdkUpdater;
import com.zaltatro.android.setting.update.UpdateChecker;
import com.zaltatro.android.setting.update.UpdateShowCallback;
import com.zaltatro.android.update2.YYBUpdaterDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Constants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DialogNotifier;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.DialogTask;

/**
 * 奇迹版
 */
public class KGMiracleUpdator {
	private static final String TAG = "KGMiracleUpdator";
	private Activity mActivity;
	private Toast mToast;
	/**
	 * isToastShow only gates toasts. When isCheckDate is false, no download is started and the
	 * weekly limit is skipped, and the timing test for a cached package passes.
	 */
	private boolean isToastShow;
	private boolean isCheckDate;
	/**
	 * Passed unchanged to UpdateRequester.requestUpdate for each check.
	 */
	private final boolean isAuto;
	/**
	 * Created lazily by checkUpdate and cleared together by quitBackgroundThread, so a later check
	 * builds a fresh thread.
	 */
	private HandlerThread handlerThread;
	private BackgroundHandler backgroundHandler;
	private UiHandler uiHandler;
	/**
	 * Dialog modes passed to UpdateTipDialog, chosen by the force flag in showCommonUpdateDialog.
	 */
	public static final int COMMON_UPDATE = 1;
	public static final int FORCE_UPDATE = 2;

	private UpdateShowCallback mBeforeDialogShowCallback;
	/**
	 * Partner updaters are built on first use when the server's partner string matches, then
	 * reused by later checks on this instance.
	 */
	private UpdateChecker mNd91Updater = null;
	private SdkUpdater mWandoujiaUpdator = null;
	private QihooUpdater mQH360Updater = null;

	private YYBUpdaterDelegate mYYBUpdaterDelegate;

	public KGMiracleUpdator(Activity activity,
			UpdateShowCallback beforeDialogShowCallback, boolean isToastShow,
			boolean isCheckDate, boolean isAuto) {
		this.mActivity = activity;
		this.mBeforeDialogShowCallback = beforeDialogShowCallback;
		this.isToastShow = isToastShow;
		this.isCheckDate = isCheckDate;
		this.isAuto = isAuto;

		// The no-argument Handler constructor binds to the calling thread's looper, so this must
		// be built on the UI thread for handleUpdateInfo to touch dialogs.
		uiHandler = new UiHandler();
	}

	/**
	 * 检查服务器中是否有新版本
	 */
	public void checkUpdate() {
		// An existing thread is reused, so calling checkUpdate again before the result arrives
		// does not start a second thread.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("background");
			handlerThread.start();
		}
		if (backgroundHandler == null)
			backgroundHandler = new BackgroundHandler(handlerThread
					.getLooper());
		// Drops any check that is still queued, so repeated calls leave at most one pending
		// request. A request that is already running is not cancelled.
		backgroundHandler.removeCallbacksAndMessages(null);

		backgroundHandler.sendEmptyMessage(1);
	}

	private void quitBackgroundThread() {
		// The thread is kept while another check is queued. This stops a checkUpdate made during
		// result handling from losing its request.
		if (handlerThread != null && backgroundHandler != null
				&& !backgroundHandler.hasMessages(1)) {
			handlerThread.quit();
			handlerThread = null;
			backgroundHandler = null;
		}
	}

	private void handleUpdateInfo(UpdateInfo netEntry) {
		// The cached entry and the last popup date are read before any decision. Every branch
		// below compares the server entry against this cache and the installed version code.
		UpdateInfo cacheEntry = UpdateManager.getInstance()
				.loadCachedMessage();
		// 得到弹窗上一次弹窗的日期
		long prevPopDate = GeneralSetting.getInstance()
				.getDialogUpdatePopDate();

		boolean isNullCacheEntry = cacheEntry == null;
		boolean isForceUpate = netEntry.getForce() == 1;
		// prevPopDate is compared in seconds against 604800 (7 days). Example: if the last popup
		// was 8 days ago, the difference is 691200, which is greater than 604800, so the result is
		// true.
		boolean isExceedprevPopDate = System.currentTimeMillis() / 1000
				- prevPopDate > 7 * 24 * 60 * 60;
		int localVersion = AppInfoUtils.getVersionCode(KGCommonApplication
				.getAppContext());
		// A missing cache or an unparsable version gives 0, so it never counts as newer than the
		// installed build.
		int cacheVersion = isNullCacheEntry ? 0 : StringUtils.parseInt(
				cacheEntry.getVersion(), 0);
		int netVerson = StringUtils.parseInt(netEntry.getVersion(), 0);
		// Other dialogs are allowed when the date is not checked, when a
		// week has passed, or when nothing has popped yet (prevPopDate 0).
		boolean isCanShowOtherDialog = (!isCheckDate || (isCheckDate && isExceedprevPopDate))
				|| prevPopDate == 0;
		// The cached package is no newer than what is installed, so the stored file is obsolete
		// and is removed. This also happens when there is no cache, because cacheVersion is then
		// 0.
		if (cacheVersion <= localVersion
				&& FileUtils.pathExists(UpdateManager.apkFilePath)) {
			FileUtils.deletePathRecursively(UpdateManager.apkFilePath);
		}
		// The update flag on the cache means an install was pending. If the installed version now
		// matches, success is traced. The flag is then cleared and saved, so the report is not
		// repeated while the flag stays false.
		if (!isNullCacheEntry && cacheEntry.getUpdate()) {
			if (cacheVersion == localVersion){
				DebugLog.logDebug("zwk", "上报安装成功的统计 ");
				BackgroundServiceUtil.trace(new DialogTask(
						KGCommonApplication.getAppContext(),
						EasyTraceEvents.UPDATE_DIALOG_EVENT, true,
						4,
						String.valueOf(cacheVersion)));}
			cacheEntry.setUpdate(false);
			UpdateManager.getInstance().saveCachedMessage(cacheEntry);
		}
		// 如果是灰度的,那么肯定不会有静默的,静默的都会全量发放的
		if (netEntry.getSilence() && netEntry.getGray()) {
			netEntry.setSilence(false);
		}
		// Only a strictly newer server version can lead to a dialog or a download. Otherwise the
		// code falls back to the cached package.
		if ( netVerson > localVersion) {
			// A forced update wins over the silent-download and weekly-limit rules.
			if (netEntry.getForce() == 1) {//需要强制更新
				showCommonUpdateDialog(isForceUpate,
						netEntry.getContent(), netEntry.getUrl());
			} else if (netEntry.getSilence()) {
				// The server entry replaces the cache here. The local cacheEntry and cacheVersion
				// still describe the previous cache in every test below.
				if (netVerson >= cacheVersion
						&& !netEntry.getGray()) {
					saveNewNetMessageEntryToCache(netEntry,
							cacheEntry, false);
				}

				if (!isNullCacheEntry) {
					if (netEntry.getGray()) {
						if (cacheEntry.getDownLoaded()
								&& FileUtils
										.pathExists(UpdateManager.apkFilePath)) {
							if (cacheVersion >= netVerson) {
								long nowTimeMillies = System
										.currentTimeMillis();
								// The cached package may pop when interval days have passed since
								// its cache time and that time is not in the future, or when the
								// dialog was never closed, alertMode is 0, or the date check is
								// off. Example: interval 3 needs 259200000 ms.
								if ((nowTimeMillies - cacheEntry
										.getCacheTime() >= 24 * 60 * 60 * 1000L
										* cacheEntry.getInterval() && nowTimeMillies > cacheEntry
										.getCacheTime())
										|| (!cacheEntry.getCloseDialog()
												|| cacheEntry
														.getAlertMode() == 0 || !isCheckDate)) {
									// 本地满足静默弹窗,但是返回的数据表示,几天后弹窗
									showSilenceDialog(cacheEntry);
									DebugLog.logDebug(TAG,
											"满足弹窗,但是返回的数据表示,而且满足几天后弹窗的逻辑");
									return;
								} else {
									DebugLog.logDebug(TAG,
											"满足弹窗,但是返回的数据表示,需要延时几天后才能弹窗,按原来的流程走");
								}
							} else {
								DebugLog.logDebug(TAG,
										"有缓存是静默是灰度是下载好了, 但是网络返回的版本更高,按原来的流程走");
							}
						} else {
							// The cache holds a newer version that is not yet downloaded, so its
							// download is resumed instead of showing a dialog.
							if (cacheVersion > netVerson) {
								beginDownloadTask(cacheEntry);
								DialogNotifier.postDialogTypeNotify(
										Constants.DIALOG_TYPE_UPDATE, false);
								DebugLog.logDebug(
										TAG,
										"有缓存是静默是灰度没下载好了,但是本地正在下的版本比网络返回的灰度版本高,启动下载任务,不弹窗");

								return;// 这里不用去判断是否要上报了
							} else {
								DebugLog.logDebug(TAG,
										"有缓存是静默是灰度没下载好了, 但是网络返回的版本更高,按原来的流程走");
							}
						}
						DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
					} else {
						if (cacheEntry.getDownLoaded()
								&& FileUtils
										.pathExists(UpdateManager.apkFilePath)) {
							// A finished silent download that is at least as new as the server
							// version is shown directly, subject to the same timing rule.
							if (cacheVersion >= netVerson) {
								long nowTimeMillies = System
										.currentTimeMillis();
								if ((nowTimeMillies - cacheEntry
										.getCacheTime() >= 24 * 60 * 60 * 1000L
										* cacheEntry.getInterval() && nowTimeMillies > cacheEntry
										.getCacheTime())
										|| (!cacheEntry.getCloseDialog()
												|| cacheEntry
														.getAlertMode() == 0 || !isCheckDate)) {
									// 本地满足静默弹窗,但是返回的数据表示,几天后弹窗
									showSilenceDialog(cacheEntry);
									DebugLog.logDebug(TAG,
											"静默,无灰度,满足弹窗,但是返回的数据表示,而且满足几天后弹窗的逻辑");
								} else {
									DialogNotifier.postDialogTypeNotify(
											Constants.DIALOG_TYPE_UPDATE, false);
									DebugLog.logDebug(TAG,
											"满足弹窗,但是返回的数据表示,需要几天后才能弹起,此时返回的静默的下载,不是其他类型的,所以不应该继续往下执行");
								}
							} else {
								// The downloaded package is older than the server version. It is
								// deleted, the server entry is cached with downloaded false, and
								// the newer one is fetched.
								againDownloadTask(netEntry,
										cacheEntry);
								DialogNotifier.postDialogTypeNotify(
										Constants.DIALOG_TYPE_UPDATE, false);
								DebugLog.logDebug(TAG,
										"这种属于网络返回是静默,无灰度,已经下载OK,但是缓存版本低,删除旧包,重新下载");
								return;// 这里不用去判断是否要上报了
							}
						} else {
							// No dialog is shown on any path of this branch, so the notify is sent
							// before choosing between resuming and re-downloading.
							DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE,
									false);
							if (cacheVersion >= netVerson) {
								beginDownloadTask(cacheEntry);
								DebugLog.logDebug(TAG,
										"这种属于网络返回是静默,无灰度,没下载OK,缓存版本更大,启动下载任务");
								return;// 这里不用去判断是否要上报了
							} else {
								againDownloadTask(netEntry,
										cacheEntry);
								DebugLog.logDebug(
										TAG,
										"这种属于网络返回是静默,无灰度,已经下载OK,但是缓存版本低,删除旧包,重新下载");
							}
						}
					}
				} else {
					// There is no cache yet, so the server entry itself is downloaded.
					beginDownloadTask(netEntry);
					DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
					DebugLog.logDebug(TAG, "无缓存是静默,开始启动下载任务");
					return;// 这里不用去判断是否要上报了
				}
			} else {
				if (!isNullCacheEntry) {
					// 不是静默的,有缓存,上报已经下载的包
					if (cacheEntry.getDownLoaded()
							&& FileUtils.pathExists(UpdateManager.apkFilePath)) {
						// The update is not silent but a downloaded package at least as new
						// exists, so that package is offered instead of the store dialog. When its
						// timing is not met, it is still shown if the weekly limit allows.
						if (cacheVersion >= netVerson) {
							long nowTimeMillies = System.currentTimeMillis();
							if ((nowTimeMillies - cacheEntry
									.getCacheTime() >= 24 * 60 * 60 * 1000L
									* cacheEntry.getInterval() && nowTimeMillies > cacheEntry
									.getCacheTime())
									|| (!cacheEntry.getCloseDialog()
											|| cacheEntry
													.getAlertMode() == 0 || !isCheckDate)) {
								// 本地满足静默弹窗,但是返回的数据表示,几天后弹窗
								showSilenceDialog(cacheEntry);
								DebugLog.logDebug(TAG,
										"满足弹窗,但是返回的数据表示,而且满足几天后弹窗的逻辑");
								return;
							} else {

								if (isCanShowOtherDialog) {
									showSilenceDialog(cacheEntry);
									DebugLog.logDebug(TAG,
											"满足弹窗,但是返回的数据表示,需要几天后才能弹起,按照产品要求,虽然此时返回的不是静默下载的字段,但是由于下载好了,而且静默下载的版本更高,所以弹静默的窗");
									return;
								} else {
									DialogNotifier.postDialogTypeNotify(
											Constants.DIALOG_TYPE_UPDATE, false);
									return;// 这里不用去判断是否要上报了
								}
							}
						} else {
							// The server version is newer than the downloaded package. A trace is
							// sent and flow continues to the ordinary update dialog below.
							if (isCanShowOtherDialog) {
								DebugLog.logDebug(TAG,
										"不是静默有缓存是下载好了, 但是网络返回的版本更高,按原来的流程走,上报统计");
								senBiBySlient();
								// 走到这里证明缓存的版本比静默的低,那么走下面的流程的时候,一定要是走不是静默的Dialog
							} else {
								DialogNotifier.postDialogTypeNotify(
										Constants.DIALOG_TYPE_UPDATE, false);
								return;// 这里不用去判断是否要上报了
							}
						}
					} else {
						// The cache is newer but its download is incomplete. The download is
						// resumed only when isCheckDate is set, and no dialog is shown either way.
						if (cacheVersion > netVerson) {
							if (isCheckDate) {
								cacheEntry.setDownLoaded(false);
								UpdateManager.getInstance().downloadUpdate(
										cacheEntry);
							} else {
								showNoUpdate();
							}
							DebugLog.logDebug(TAG,
									"不是静默有缓存,而且缓存的版本更高,但是没下载好,继续下载,不弹窗");
							DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE,
									false);
							return;
						} else {// 走到这里证明缓存的版本比静默的低,那么走下面的流程的时候,一定要是走不是静默的Dialog
							DebugLog.logDebug(TAG,
									"不是静默有缓存,缓存的版本小于或等于网络返回的版本,按原来的流程走");
						}
					}
				} else {
					DebugLog.logDebug(TAG, "不是静默没有缓存,按照原来的流程走");
				}

				// The ordinary update dialog obeys the weekly popup limit computed above.
				if (isCanShowOtherDialog) {
					// 以下是普通升级,在这里,不管是不是灰度,有缓存没灰度,都一样
					if (netEntry.getGray()) {
						showCommonUpdateDialog(isForceUpate,
								netEntry.getContent(),
								netEntry.getUrl());
					} else {
						if ("91".equals(netEntry.getPartner())) {
							if (mNd91Updater == null)
								mNd91Updater = new UpdateChecker(mActivity);
							mNd91Updater.checkUpdate(netEntry
									.getContent(), netEntry.getUrl(),
									mBeforeDialogShowCallback);
						} else if ("360".equals(netEntry.getPartner())) {
							if (mQH360Updater == null)
								mQH360Updater = new QihooUpdater(mActivity);
							// If the 360 updater throws, the built-in dialog is shown instead, so
							// the user still sees the update.
							try {
								mQH360Updater.checkUpdate(netEntry
										.getContent(), netEntry.getUrl(),
										mBeforeDialogShowCallback);
							} catch (Exception e) {
								e.printStackTrace();
								showCommonUpdateDialog(isForceUpate,
										netEntry.getContent(),
										netEntry.getUrl());
							}
						} else if ("wandoujia".equals(netEntry
								.getPartner())) {
							if (mWandoujiaUpdator == null)
								mWandoujiaUpdator = new SdkUpdater(mActivity);
							mWandoujiaUpdator.checkUpdate(netEntry
									.getContent(), netEntry.getUrl(),
									mBeforeDialogShowCallback);
						} else if ("yingyongbao".equals(netEntry
								.getPartner())) {
							if (mYYBUpdaterDelegate == null)
								mYYBUpdaterDelegate = new YYBUpdaterDelegate();
							mYYBUpdaterDelegate.startCheckUpdate(mActivity,
									netEntry.getContent(),
									netEntry.getUrl(),
									mBeforeDialogShowCallback, isForceUpate);
						} else {
							showCommonUpdateDialog(isForceUpate,
									netEntry.getContent(),
									netEntry.getUrl());
						}
					}
				} else {
					DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
				}
			}
		} else {
			// 服务器版本号<=本地版本号
			if (isCacheCanshowDialog()) {// 本地缓存有数据
				if (mBeforeDialogShowCallback != null) {
					mBeforeDialogShowCallback.onBeforeShow();
				}
				showSilenceDialog(cacheEntry);
			} else {
				showNoUpdate();
				DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
			}
		}
	}

	/**
	 * Without isCheckDate, no download starts and the user is told there is no update instead.
	 */
	private void beginDownloadTask(UpdateInfo response) {
		if (isCheckDate) {
			response.setDownLoaded(false);
			UpdateManager.getInstance().downloadUpdate(response);
		} else {
			showNoUpdate();
		}
	}

	private void showSilenceDialog(UpdateInfo response) {
		// The dialog is shown before the callback and before a true notify is posted.
		UpdateManager.getInstance().showUpdateDialog(response, mActivity);
		if (mBeforeDialogShowCallback != null) {
			mBeforeDialogShowCallback.onBeforeShow();
		}
		DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);
	}

	private void saveNewNetMessageEntryToCache(UpdateInfo netResponse,
			UpdateInfo cacheResponse, boolean isAgainLoad) {
		// With no previous cache, the entry starts fresh: the cache time is now and the closed,
		// update and downloaded flags are all false.
		if (cacheResponse == null) {
			netResponse.setCacheTime(System.currentTimeMillis());
			netResponse.setCloseDialog(false);
			netResponse.setUpdate(false);
			netResponse.setDownLoaded(false);
		} else {
			// A changed interval restarts the wait from now, so the new interval is measured from
			// this moment. Example: if the cached interval was 3 and the server sends 5, the cache
			// time becomes now.
			if (netResponse.getInterval() != cacheResponse.getInterval()) {
				netResponse.setCacheTime(System.currentTimeMillis());
			} else {
				netResponse.setCacheTime(cacheResponse.getCacheTime());
			}
			// The user's earlier dismissal is kept. The downloaded flag is kept only for the same
			// package, and isAgainLoad forces it to false.
			netResponse.setCloseDialog(cacheResponse.closeDialog);
			netResponse.setUpdate(false);
			netResponse
					.setDownLoaded(!isAgainLoad && cacheResponse.getDownLoaded());
		}

		UpdateManager.getInstance().saveCachedMessage(netResponse);
	}

	private void againDownloadTask(UpdateInfo netResponse,
			UpdateInfo cacheResponse) {
		// The old file is deleted before the entry is saved with downloaded false, so the flag and
		// the file agree.
		if (FileUtils.pathExists(UpdateManager.apkFilePath)) {
			FileUtils.deletePathRecursively(UpdateManager.apkFilePath);
		}
		saveNewNetMessageEntryToCache(netResponse, cacheResponse, true);
		if (isCheckDate) {
			UpdateManager.getInstance().downloadUpdate(netResponse);
		} else {
			showNoUpdate();
		}
	}

	/**
	 * 是否弹窗缓存窗口
	 */
	private boolean isCacheCanshowDialog() {
		// Returns true only when the cached version is newer than the installed one, its package
		// is marked downloaded and the file exists, and the timing rule passes. The call also has
		// side effects: it deletes the file when there is no cache or the cache is not newer, and
		// it resumes an incomplete download when isCheckDate is set.
		UpdateInfo cacheEntry = UpdateManager.getInstance()
				.loadCachedMessage();
		if (cacheEntry == null) {
			FileUtils.deletePathRecursively(UpdateManager.apkFilePath);
			return false;
		}
		int localVersion = AppInfoUtils.getVersionCode(KGCommonApplication
				.getAppContext());
		int cacheVersion = StringUtils.parseInt(
				cacheEntry.getVersion(), 0);
		// This is the same install-success report and flag reset as in handleUpdateInfo, repeated
		// for paths that never reach it.
		if (cacheEntry.getUpdate()) {
			if (cacheVersion == localVersion) {
				DebugLog.logDebug("zwk", "上报安装成功的统计 ");
				BackgroundServiceUtil.trace(new DialogTask(
						KGCommonApplication.getAppContext(),
						EasyTraceEvents.UPDATE_DIALOG_EVENT, true,
						4,
						String.valueOf(cacheVersion)));
				
			}
			cacheEntry.setUpdate(false);
			UpdateManager.getInstance().saveCachedMessage(cacheEntry);
		}

		// 缓存的版本大于本地安装的版本
		if (cacheVersion > localVersion) {
			// 已下载等
			if (cacheEntry.getDownLoaded()
					&& FileUtils.pathExists(UpdateManager.apkFilePath)) {
				long nowTimeMillies = System.currentTimeMillis();
				// 本地满足静默弹窗,但是返回的数据表示,几天后弹窗
				if ((nowTimeMillies - cacheEntry.getCacheTime() >= 24 * 60 * 60 * 1000L
						* cacheEntry.getInterval() && nowTimeMillies > cacheEntry
						.getCacheTime())
						|| (!cacheEntry.getCloseDialog()
								|| cacheEntry.getAlertMode() == 0 || !isCheckDate)) {
					DebugLog.logDebug(TAG, "网络无返回,但是本地有缓存,以下载好,弹窗");
					return true;
				}
			} else {// 未下载缓存
				DebugLog.logDebug(TAG, "网络无返回,但是本地有缓存,没下载好,启动下载任务");
				if (isCheckDate) {
					cacheEntry.setDownLoaded(false);
					UpdateManager.getInstance()
							.downloadUpdate(cacheEntry);
				}
				return false;
			}
		} else {// 本地版本高于了缓存版本则删除缓存包。
			FileUtils.deletePathRecursively(UpdateManager.apkFilePath);
			return false;
		}
		// This is reached when the package is downloaded but its interval has not elapsed and the
		// dialog was dismissed, so nothing is shown.
		return false;
	}

	/**
	 * 数据打点，上传是否已经成功安装
	 */
	private void senBiBySlient() {

		// Traces the update dialog event with the cached version. It is called when the server
		// version is newer than a downloaded package.
		BackgroundServiceUtil
				.trace(new DialogTask(mActivity,
						EasyTraceEvents.UPDATE_DIALOG_EVENT, false,
						1,
						2,
						UpdateManager.getInstance().getCachedVersion()));
	}

	/**
	 * The callback runs even when no toast is shown, so callers are told the check has finished.
	 */
	private void showNoUpdate() {
		if (mBeforeDialogShowCallback != null) {
			mBeforeDialogShowCallback.onBeforeShow();
		}
		if (isToastShow) {
			showToast(R.string.no_update);
		}
	}

	private void showUpdateError() {
		// The notify reports no dialog before any toast is shown.
		DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
		if (mBeforeDialogShowCallback != null) {
			mBeforeDialogShowCallback.onBeforeShow();
		}
		if (isToastShow) {
			showToast(R.string.net_error);
		}
	}

	public void showToast(int strResId) {
		// A single Toast is reused, so a new message replaces the one on screen instead of queuing
		// another.
		if (mToast == null)
			mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
		mToast.setText(strResId);
		mToast.show();
	}

	private void showCommonUpdateDialog(boolean isForceUpate, String content,
			String url) {
		if (mBeforeDialogShowCallback != null) {
			mBeforeDialogShowCallback.onBeforeShow();
		}
		// Empty content is treated as no update: a false notify is posted and no dialog is built.
		if (!TextUtils.isEmpty(content)) {
			UpdateTipDialog dialogUpdate = new UpdateTipDialog(
					mActivity,
					url, StoragePaths.MarketDir + "KugouShiqu.apk", content,
					isForceUpate ? FORCE_UPDATE : COMMON_UPDATE);
			dialogUpdate.show();
			// The button mode is applied after show().
			dialogUpdate.setButtonMode(2);
			DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);
		} else {
			DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
			if (isToastShow) {
				showNoUpdate();
			}
		}
	}

	/**
	 * Runs on handlerThread's looper, so the update request never blocks the UI thread.
	 */
	private class BackgroundHandler extends Handler {

		public BackgroundHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (uiHandler == null) {
				uiHandler = new UiHandler();
			}
			switch (msg.what) {
			case 1:// 启动升级检查
				UpdateRequester protocol = new UpdateRequester(
						mActivity);
				// The response is mapped to a UI message. RESULT_OK becomes 1 carrying the info,
				// RESULT_FAILURE becomes 2, RESULT_NO_DATA becomes 3, and a null or unsuccessful
				// response becomes 2 with a false notify.
				UpdateInfo response = protocol.requestUpdate(isAuto);
				if (response != null && response.getSuccess()
						&& response.getStatus() == UpdateInfo.RESULT_OK) {// 成功
					Message message = new Message();
					message.what = 1;
					message.obj = response;
					// Removing the same code before sending keeps at most one result of each kind
					// queued for the UI.
					uiHandler.removeMessages(1);
					uiHandler.sendMessage(message);
				} else if (response != null && response.getSuccess()
						&& response.getStatus() == UpdateInfo.RESULT_FAILURE) {// 网络故障
					Message message = new Message();
					message.what = 2;
					message.obj = response;
					uiHandler.removeMessages(2);
					uiHandler.sendMessage(message);
				} else if (response != null && response.getSuccess()
						&& response.getStatus() == UpdateInfo.RESULT_NO_DATA) {// 返回无更新信息
					uiHandler.removeMessages(3);
					uiHandler.sendEmptyMessage(3);
				} else {// 其他异常
					uiHandler.removeMessages(2);
					uiHandler.sendEmptyMessage(2);
					DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
				}
				break;
			}
		}
	}

	private class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A missing payload means there is nothing to evaluate, so a false notify is posted.
			case 1:// 请求成功更新评价
				if (msg.obj != null) {
					UpdateInfo response = (UpdateInfo) msg.obj;
					handleUpdateInfo(response);
				} else{
					DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
				}
				break;
			// On failure, a cached downloaded package is still offered. Otherwise the network
			// error is shown. The message's obj is not read here.
			case 2:// 其他异常
				if (isCacheCanshowDialog()) {
					if (mBeforeDialogShowCallback != null) {
						mBeforeDialogShowCallback.onBeforeShow();
					}
					UpdateManager.getInstance().showCachedUpdateDialog(mActivity);
				} else {
					showUpdateError();
				}
				break;
			// With no update data, the cached package is offered the same way. Otherwise the
			// no-update path runs.
			case 3:// 请求成功，无更新依据,
				if (isCacheCanshowDialog()) {
					if (mBeforeDialogShowCallback != null) {
						mBeforeDialogShowCallback.onBeforeShow();
					}
					UpdateManager.getInstance().showCachedUpdateDialog(mActivity);
				} else {
					showNoUpdate();
					DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
				}
				break;
			}
			// After every result, the thread stops unless another check is already queued.
			quitBackgroundThread();
		}
	}
}
