/*
 * Runs as a bound Android service that other processes reach through RemoteServiceBinder, and
 * hosts download management, ringtone tracking, batched database writes and a sleep-timer
 * countdown. onCreate builds the collaborators: traffic receiver, playback manager, library
 * updater, song pool, file manager listeners and a looper thread that watches ringtone settings.
 * Most binder methods forward to these objects, pass any exception to
 * AidlExceptions.throwIfAidlError, and otherwise return a default value. Database operations
 * arrive by key through the binder's applyOperations and wait in pendingOperations; they run only
 * when getTaskIds calls the service's applyOperations with the same key. The sleep timer ticks
 * each second on a java.util.Timer thread and posts numbered messages to a handler on the main
 * looper, which changes the volume, sends broadcasts and resets the shared alarm fields.
 */
package com.zaltatro.framework.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.location.LocationHelper;
import com.zaltatro.android.location.LocationCallbacks.LocationInfo;
import com.zaltatro.android.location.LocationCallbacks.LocationListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.MonthlyProxyThrafficReceiver;
import com.zaltatro.common.callback.CallbackDispatcher;
import com.zaltatro.common.callback.RemoteCallback;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dex.DexLoader;
import com.zaltatro.common.dex.DexStorageUtil;
import com.zaltatro.common.downloadstats.DownloadStatsListener;
import com.zaltatro.common.downloadstats.reporter.DownloadStatsReporter;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.LocalVariableStore;
import com.zaltatro.common.environment.RemoteVariables;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.DownloadStatusCallback;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.notification.FileNotifier;
import com.zaltatro.common.filemanager.service.receiver.FileServiceReceiver;
import com.zaltatro.common.module.mediatransfer.PcTransferApi;
import com.zaltatro.common.module.mediatransfer.PcTransferLoader;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.RingtoneLoader;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.network.traffic.TrafficManager;
import com.zaltatro.common.notification.KGNotification;
import com.zaltatro.common.notification.NotificationUtil;
import com.zaltatro.common.player.PlayControl;
import com.zaltatro.common.player.PlayerOwner;
import com.zaltatro.common.player.kugouplayer.JniGlobal;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.preferences.provider.IPreference;
import com.zaltatro.common.preferences.provider.PreferenceCache;
import com.zaltatro.common.receiver.BroadcastDispatcher;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.receiver.BroadcastRelay;
import com.zaltatro.common.receiver.RemoteBroadcastReceiver;
import com.zaltatro.common.service.AidlExceptions;
import com.zaltatro.common.service.CommonCallback;
import com.zaltatro.common.service.relay.CallbackRelay;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.trace.TraceUtils;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.service.aidl.KugouBackgroundServiceStub;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.lyricavatar.LibraryUpdater;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.task.LbsTask;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * As an Observer it is added to NetModeMonitor in onCreate and removed again in doBeforeExit;
 * update only logs.
 */
public class KugouBackgroundService extends BaseService implements Observer {
	/**
	 * A single binder instance is returned from every onBind; onDestroy casts it back to
	 * RemoteServiceBinder to cancel the timers that instance owns.
	 */
	private final IBinder binder = new RemoteServiceBinder();
	/*
	 * UI - callback
	 */
	private RemoteCallback foreCallback = null;
	/**
	 * Taken from the application in onCreate and handed out unchanged by getPreferences.
	 */
	private IPreference preferences = null;

	/**
	 * A LocalVariableStore created in onCreate and returned by getEnvironment; setEnvironment does
	 * not replace it but writes to GlobalVariableManager instead.
	 */
	private RemoteVariables environment;
	/**
	 * Assigned in onCreate; many binder methods dereference it without a null check, while others
	 * guard it and return a default.
	 */
	private FileManager fileManager;
	/**
	 * Backs the binder's updateLibrary, saveCheckFlag and readCheckFlag.
	 */
	private LibraryUpdater libraryUpdater;
	/**
	 * Initialised in onCreate and queried by findSongPoolId.
	 */
	private KGMusicUris songPool;
	private PlaybackManager playbackManager;
	/**
	 * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
	 */
	private MonthlyProxyThrafficReceiver trafficReceiver;
	/**
	 * Registered in onCreate with the extended network filter and unregistered in onDestroy.
	 */
	private FileServiceReceiver fileServiceReceiver;
	/**
	 * Stays null until the binder's reloadTransfer assigns it, which is the only assignment; every
	 * transfer method checks for null and returns a neutral value while it is unset.
	 */
	private PcTransferApi transferManager;
	/**
	 * Set only when the reflective class load in onCreate succeeds; while it is null,
	 * setSubDownloadListener and removeSubDownloadListener return false.
	 */
	private DownloadCallback downloadListener;

	/**
	 * Static, so every RingtoneChangeTask in the process runs under the same monitor, one at a
	 * time.
	 */
	private static Object[] ringtoneLock = new Object[]{};
	/**
	 * Cached pool that receives one RingtoneChangeTask per content change; ringtoneLock serialises
	 * those tasks.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 按 key 暂存的数据库操作
	 */
	private final HashMap<String, List<KGContentProviderOperation>> pendingOperations = new HashMap<String, List<KGContentProviderOperation>>();
	/**
	 * Monitor guarding pendingOperations in both queueOperations and applyOperations.
	 */
	private final byte[] operationLock = new byte[]{};
	/**
	 * Static cache of packaged ringtones, filled by the onCreate thread or lazily by
	 * getRingtoneList or RingtoneChangeTask when still null.
	 */
	private static List<PackRingtone> ringtoneList = null;
	/**
	 * Last known default ringtone URIs for call, notification and alarm; RingtoneChangeTask
	 * compares fresh values against them to decide which change broadcasts to send.
	 */
	private Uri phoneRingtoneUri;
	private Uri smsRingtoneUri;
	private Uri alarmRingtoneUri;
	/**
	 * Volatile because the ringtone thread writes it and onDestroy on the main thread reads it to
	 * quit that thread's loop.
	 */
	private volatile Looper ringtoneLooper;
	/**
	 * Written on the ringtone thread and read in onDestroy to unregister it, hence volatile.
	 */
	private volatile RingtoneDbObserver ringtoneObserver;

	@Override
	public void onCreate() {
		// Creation order matters: later steps use the objects built before them, and the binder
		// methods rely on everything assigned here.
		DebugLog.logDebug("exit", "background service created");
		super.onCreate();
		/*
		 * 用于进程间通信时的数据环境传输对象
		 */
		preferences = KGCommonApplication.getPreferenceProvider();
		// This statistics callback is what getDownloadListener returns; registerDownloadListener
		// does not change it.
		foreCallback = KGCommonApplication.getStatisticsCenter();
		environment = new LocalVariableStore();
		// 流量
		trafficReceiver = new MonthlyProxyThrafficReceiver();
		// The same filter object is extended with three more actions further down before it is
		// used for fileServiceReceiver.
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastHelper.registerGlobalReceiver(trafficReceiver, netFilter);
		playbackManager = PlaybackManager.getInstance();// 播放服务
		libraryUpdater = new LibraryUpdater(this);
		songPool = new KGMusicUris(this);
		// init must run before findSongPoolId is called through the binder.
		songPool.init();
		// Paired with deleteObserver in doBeforeExit.
		NetModeMonitor.getInstance().addObserver(this);// 网络监听
		TrafficManager.getInstance().start();

		// Announces to other components that the background service exists.
		BroadcastHelper.sendStickyBroadcast2(new Intent(
				"com.zaltatro.android.action.background_service_created"));

		// 监听load铃声
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failure while loading ringtones is printed and does not stop the observer
				// registration that follows.
				try {
					// Fills the static cache and the three default URIs that RingtoneChangeTask
					// later compares against.
					ringtoneList = RingtoneLoader
							.loadPackRingtones(KugouBackgroundService.this);
					phoneRingtoneUri = AppInfoUtils.getRingtoneUri(
							KugouBackgroundService.this,
							RingtoneManager.TYPE_RINGTONE);
					smsRingtoneUri = AppInfoUtils.getRingtoneUri(
							KugouBackgroundService.this,
							RingtoneManager.TYPE_NOTIFICATION);
					alarmRingtoneUri = AppInfoUtils.getRingtoneUri(
							KugouBackgroundService.this,
							RingtoneManager.TYPE_ALARM);
					RingtoneLoader
							.loadRingtonesWithDefaults(
									KugouBackgroundService.this,
									phoneRingtoneUri, smsRingtoneUri,
									alarmRingtoneUri, ringtoneList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// prepare() lets the new Handler() below bind to this thread. loop() then blocks,
				// so observer callbacks keep arriving here.
				Looper.prepare();
				// Keeping this looper lets onDestroy call quit, which makes loop return and ends
				// the thread.
				ringtoneLooper = Looper.myLooper();
				if (getContentResolver() != null) {
					// The Handler binds to this thread's looper, so onChange is delivered here and
					// not on the main thread.
					ringtoneObserver = new RingtoneDbObserver(new Handler());
					try {
						// Watches external audio media and all of its descendant URIs, so added or
						// removed audio files trigger a ringtone recheck.
						getContentResolver().registerContentObserver(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
								ringtoneObserver);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try {
						// The system settings table holds the default ringtone settings, so
						// changing a default ringtone also triggers onChange.
						getContentResolver().registerContentObserver(
								Uri.parse("content://settings/system"), true,
								ringtoneObserver);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				// Blocks here, dispatching observer callbacks, until ringtoneLooper.quit is
				// called.
				Looper.loop();
			}
		}).start();

		// Singleton file manager; the sticky broadcast below tells listeners it is ready.
		fileManager = FileManager.getInstance();
		BroadcastHelper.sendStickyBroadcast2(new Intent(
				"com.zaltatro.android.action.filemgr_service_created"));
		// Assigned before the file event listener below is registered; each callback still checks
		// it for null.
		statisticsCallback = new DownloadStatsReporter(getApplicationContext());
		fileServiceReceiver = new FileServiceReceiver(fileManager
				.getDownloadEngine());
		// Extends the shared filter so fileServiceReceiver also hears unicom proxy state and
		// system proxy changes in addition to connectivity.
		netFilter.addAction("com.zaltatro.android.action_unicom_available");
		netFilter.addAction("com.zaltatro.android.action_unicom_is_proxyon");
		netFilter.addAction(Proxy.PROXY_CHANGE_ACTION);
		BroadcastHelper.registerReceiver2(fileServiceReceiver, netFilter);
		// The download engine is reset once at startup, before any listener is attached.
		fileManager.getDownloadEngine().reset();

		// An in-process listener, so asBinder returns null; every callback forwards to the
		// statistics reporter with its arguments unchanged.
		fileManager.registerListener(new FileEventListener() {
			@Override
			public IBinder asBinder() {
				return null;
			}

			@Override
			public void onFileStored(String userKey, KGFile fileInfo,
					int downloadType, int[] holderTypes) {
				if (statisticsCallback != null)
					statisticsCallback.onDownloadStart(userKey, fileInfo,
							downloadType, holderTypes);
			}

			@Override
			public void onFileHolderChanged(String userKey, KGFile fileInfo,
					int[] oldHolders, int newHolder, boolean success)
					throws RemoteException {
				if (statisticsCallback != null)
					statisticsCallback.onHolderTypeChanged(fileInfo,
							oldHolders, newHolder);
			}

			@Override
			public void onHolderFileKeysChanged(int holderType, String[] add,
					String[] del) throws RemoteException {
				if (statisticsCallback != null)
					statisticsCallback.onFileKeysCleared(holderType, add, del);
			}

			@Override
			public void onFileDownloaded(String userKey, KGFile fileInfo,
					int downloadType, int[] holderTypes, DownloadStatistics stat)
					throws RemoteException {
				if (statisticsCallback != null)
					statisticsCallback.onDownloadFinished(fileInfo, userKey,
							downloadType, holderTypes, stat);
			}

			@Override
			public void onFileDownloadFailed(String userKey, KGFile fileInfo,
					int downloadType, int[] holderTypes,
					int errorCode, DownloadStatistics stat)
					throws RemoteException {
				if (statisticsCallback != null)
					statisticsCallback.onDownloadError(fileInfo, userKey,
							downloadType, holderTypes, errorCode, stat);
			}
		});

		try {
			// The progress listener class is looked up by name so the service works when it is
			// absent; in that case the error is printed and downloadListener stays null.
			Class cls = java.lang.Class
					.forName("com.zaltatro.android.download.DownloadManagerProgressListener");
			Object mProgressListener = cls.newInstance();
			downloadListener = (DownloadCallback) mProgressListener;
			// One instance is registered for both the normal download holder and the MV download
			// holder, each with the true flag.
			fileManager.registerDownloadListener(
					FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode(),
					(DownloadCallback) mProgressListener, true);
			fileManager.registerDownloadListener(
					FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getCode(),
					(DownloadCallback) mProgressListener, true);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Paired with clearNotifications in onDestroy.
		FileNotifier.getInstance().registerListener();
	}

	/**
	 * Receives download start, holder change, key clear, finish and failure events from the file
	 * event listener registered in onCreate.
	 */
	DownloadStatsListener statisticsCallback;// 数据采集

	/**
	 * A null intent or action keeps START_STICKY, so a restart with no command leaves the service
	 * running. The exit action runs exitApp, unbinds the app context, stops itself and returns
	 * START_NOT_STICKY so the system does not recreate the service. Any other action is handed to
	 * DebugLog.handleDebugIntent.
	 */
	@Override
	public int onStartCommand(Intent i, int f, int s) {
		if (i == null || i.getAction() == null) {
			return START_STICKY;
		}
		if (i.getAction().equals("intent_action_exit_app")) {
			exitApp();
			BackgroundServiceUtil.unbindFromService(KGCommonApplication
					.getAppContext());
			stopSelf();
			return START_NOT_STICKY;
		} else {
			DebugLog.handleDebugIntent(i);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent i) {
		DebugLog.logDebug("exit", "background service onBind");
		return binder;
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		// Saving runs before teardown because doBeforeExit detaches the network observer and
		// releases TrafficManager.
		saveWhenExit();// 生命周期
		doBeforeExit();// 退出之前
	}

	/**
	 * 生命周期
	 */
	private void saveWhenExit() {
		// Writes only its two log lines; saveAndResetDownloads also calls it through the binder.
		DebugLog.logDebug("exit", "background service saveWhenExit");
		DebugLog.logDebug("exit", "background service saveWhenExit end");
	}

	/**
	 * 退出之前
	 */
	private void doBeforeExit() {
		// Called from exitApp and from the binder's exitDownloads.
		DebugLog.logDebug("exit", "background service doBeforeExit");
		if (transferManager != null) {
			// The transfer manager is marked connected before disconnect is called on it.
			transferManager.setConnected(true);
			transferManager.disconnect();// 是否断开传输
		}
		NetModeMonitor.getInstance().deleteObserver(this);// 网络
		TrafficManager.getInstance().release();
		DebugLog.logDebug("exit", "background service doBeforeExit end");
	}

	@Override
	public void onDestroy() {
		// The exited flag is set before any teardown so other code checking BackgroundServiceUtil
		// sees the exit early.
		BackgroundServiceUtil.setExited(true);
		super.onDestroy();
		BroadcastHelper.unregisterGlobalReceiver(trafficReceiver);// 流量
		DexStorageUtil.disableDexLoadFlags();
		DebugLog.logDebug("exit", "background service onDestroy");
		BroadcastHelper.unregisterReceiver2(fileServiceReceiver);
		FileNotifier.getInstance().clearNotifications();// 清除状态信息
		// Unregistering the observer and quitting its looper ends the ringtone thread started in
		// onCreate.
		if (ringtoneObserver != null) {
			getContentResolver().unregisterContentObserver(ringtoneObserver);
		}
		if (ringtoneLooper != null) {
			ringtoneLooper.quit();
		}
		// The timers belong to the binder instance, so they are reached through the single binder
		// field.
		RemoteServiceBinder remoteBinder = (RemoteServiceBinder) binder;
		if (remoteBinder.alarmTimer != null) {
			remoteBinder.alarmTimer.cancel();
		}
		if (remoteBinder.locationTimer != null) {
			remoteBinder.locationTimer.cancel();
		}
	}

	/**
	 * 网络模式变化
	 */
	@Override
	public void update(Observable observable, Object data) {
		DebugLog.logDebug("exit", "NetMode update");
	}

	/**
	 * 暂存数据库操作
	 */
	public void queueOperations(List<KGContentProviderOperation> datas,
			String key) {
		synchronized (operationLock) {
			// 已有同 key 的操作就追加
			if (pendingOperations.containsKey(key)) {
				List<KGContentProviderOperation> saveEditor = pendingOperations
						.get(key);
				saveEditor.addAll(datas);
			} else {
				pendingOperations.put(key, datas);
			}
		}
	}

	/**
	 * 批量执行暂存的数据库操作
	 * 
	 * @return 各操作结果 uri 中的 id，没有 uri 时为 -1
	 */
	public long[] applyOperations(String authority, String key) {
		synchronized (operationLock) {
			long[] taskIds = new long[0];
			ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
			// Inside the loop the variable shadows the map field, so pendingOperations here is one
			// queued operation.
			for (KGContentProviderOperation pendingOperations : pendingOperations
					.get(key)) {
				cpos.add(pendingOperations.toOperation());
			}
			// Removal happens before the batch runs, so a failed batch is not retried on the next
			// call for this key.
			pendingOperations.remove(key);
			try {
				ArrayList<ContentProviderResult> result = BatchProvider
						.applyBatch2(
								KugouBackgroundService.this
										.getApplicationContext(), cpos);
				// 取出数据
				taskIds = new long[result.size()];
				for (int i = 0; i < result.size(); ++i) {
					// ContentUris.parseId reads the numeric last path segment of the URI.
					taskIds[i] = (null == result.get(i).uri) ? -1
							: ContentUris.parseId(result.get(i).uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				taskIds = new long[0];
			}
			return taskIds;
		}
	}

	/**
	 * Callbacks arrive on the ringtone looper thread and are handed to the executor at once, so
	 * that thread only dispatches.
	 */
	class RingtoneDbObserver extends ContentObserver {
		public RingtoneDbObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			DebugLog.logDebug("PanBC-onChange", "ringtoneDBChange");
			try {

				// An OutOfMemoryError while handing off the task is caught, and that change is not
				// processed.
				executor.execute(new RingtoneChangeTask());
			} catch (OutOfMemoryError e) {
			}
		}
	}

	/**
	 * Under ringtoneLock it reads the current call, notification and alarm default URIs and
	 * compares each with the stored one. For each type that RingtoneLoader.updateRingtone reports
	 * as changed, it stores the new URI and sends that type's data-changed broadcast. If any type
	 * changed, the packaged list is loaded when missing and the defaults are applied to it again.
	 */
	class RingtoneChangeTask implements Runnable {

		@Override
		public void run() {
			synchronized (ringtoneLock) {
				DebugLog.logInfo("PanBC-onChange",
						"ringtoneDBChange--executorService.submit");
				boolean isChange = false;
				Uri phone = AppInfoUtils.getRingtoneUri(KugouBackgroundService.this,
						RingtoneManager.TYPE_RINGTONE);
				Uri sms = AppInfoUtils.getRingtoneUri(KugouBackgroundService.this,
						RingtoneManager.TYPE_NOTIFICATION);
				Uri alarm = AppInfoUtils.getRingtoneUri(KugouBackgroundService.this,
						RingtoneManager.TYPE_ALARM);

				// Each type is checked on its own, so one change can send one, two or three
				// broadcasts.
				if (RingtoneLoader.updateRingtone(phoneRingtoneUri, phone)) {
					isChange = true;
					phoneRingtoneUri = phone;
					Intent i = new Intent();
					i.setAction("com.zaltatro.android.calldatachanged");
					BroadcastHelper.sendBroadcast2(i);
				}

				if (RingtoneLoader.updateRingtone(smsRingtoneUri, sms)) {
					isChange = true;
					smsRingtoneUri = sms;
					Intent i = new Intent();
					i.setAction("com.zaltatro.android.smsdatachanged");
					BroadcastHelper.sendBroadcast2(i);
				}
				if (RingtoneLoader.updateRingtone(alarmRingtoneUri, alarm)) {
					isChange = true;
					alarmRingtoneUri = alarm;
					Intent i = new Intent();
					i.setAction("com.zaltatro.android.alarmdatachanged");
					BroadcastHelper.sendBroadcast2(i);
				}
				if (isChange) {
					DebugLog.logDebug("TAG22", "数据改变");
					try {
						// The cache can still be null if the onCreate thread failed or has not run
						// yet.
						if (ringtoneList == null) {
							ringtoneList = RingtoneLoader
									.loadPackRingtones(KugouBackgroundService.this);
						}
						RingtoneLoader.loadRingtonesWithDefaults(
								KugouBackgroundService.this, phone, sms, alarm,
								ringtoneList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// All three stored URIs are overwritten with the fresh values even when
				// updateRingtone reported no change.
				alarmRingtoneUri = alarm;
				phoneRingtoneUri = phone;
				smsRingtoneUri = sms;
			}
		}
	}

	/* 自定义接口，通过AIDL进行进程间的跨进程调用 */
	class RemoteServiceBinder extends KugouBackgroundServiceStub {
		/**
		 * Song ids held in memory and guarded by this binder's monitor through its synchronized
		 * methods; loadNewAddSongIds and saveNewAddSongIds move them to and from GeneralSetting.
		 */
		private final HashSet<Long> songIdSet = new HashSet<Long>(0);
		private SearchValidity searchValidity = new SearchValidity();
		private KGSong[] songs = null;
		/**
		 * Read by the stop handler: 0 stops playback, 1 broadcasts the exit action and then exits
		 * the app, and any other value does nothing more after the timer ends.
		 */
		private int toDoAfterTiming = 0;
		/**
		 * When true, the countdown may be stretched to the end of the current track; when false,
		 * the volume fades out over the last 11 seconds.
		 */
		private boolean stopAfterPlayed = true;
		/**
		 * Set by clients through setSignFlag; the tick copies it into stopSignal one second before
		 * the original time ends, and a later mismatch is treated as a skip.
		 */
		private boolean signFlag = false;
		/**
		 * Milliseconds left, lowered by 1000 each tick and recomputed from the track position when
		 * calculateAgain is set.
		 */
		private long remainTime = 0;
		/**
		 * dialogShown marks a dialog broadcast still open; dialogRequested stops the show
		 * broadcast from being sent twice.
		 */
		private boolean dialogShown = false;
		private boolean dialogRequested = false;

		/**
		 * Created lazily on the main looper and shared by the alarm and location timers, so all
		 * message handling runs on the main thread.
		 */
		private Handler alarmHandler;
		/**
		 * Non-null while a countdown is scheduled; isAlarmTimerRunning relies on resetAlarmState
		 * setting it back to null.
		 */
		private Timer alarmTimer;
		private Timer locationTimer;
		private LocationHelper locationHelper = null;
		/**
		 * Volume saved before a fade, or -1 when none is saved.
		 */
		private long savedVolume = -1;
		/**
		 * Fade amount, which grows by one tenth of savedVolume after each step.
		 */
		private float volumeStep = 0;
		/**
		 * Set to stopAfterPlayed at the 11-second mark; while false and stopAfterPlayed is false,
		 * each tick fades the volume.
		 */
		private boolean volumeRecovered = true;
		/**
		 * Set when the current volume differs from startVolume, meaning someone changed it during
		 * the fade; fading then stops and restore uses their level.
		 */
		private boolean volumeByUser = false;
		private boolean stopSignal = false;
		/**
		 * True once the countdown was switched to follow the end of the current track.
		 */
		private boolean calculateAgain = false;
		/**
		 * The requested countdown, kept separately after remainTime is switched to track time.
		 */
		private long originalRemainTime = 0;
		/**
		 * Volume right after the last fade step, compared on later ticks to detect outside
		 * changes.
		 */
		private long startVolume = -1;

		RemoteServiceBinder() {
		}

		@Override
		public RemoteCallback getDownloadListener() throws RemoteException {
			// Returns the statistics center taken in onCreate, not the callback passed to
			// registerDownloadListener, which goes to CallbackDispatcher.
			return foreCallback;
		}

		@Override
		public void registerDownloadListener(RemoteCallback callbackFore)
				throws RemoteException {
			// The pattern used by most methods below: the exception goes to
			// AidlExceptions.throwIfAidlError, and if that returns the method falls through to its
			// default value.
			try {
				CallbackDispatcher.setForeground(callbackFore);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public BroadcastRelay getListener() throws RemoteException {
			// A new receiver object is created on every call.
			return new RemoteBroadcastReceiver();
		}

		@Override
		public void setBroadcastRelay(BroadcastRelay listener)
				throws RemoteException {
			BroadcastDispatcher.getInstance().setRelay(listener);
		}

		@Override
		public RemoteVariables getEnvironment() throws RemoteException {
			return environment;
		}

		@Override
		public void setEnvironment(RemoteVariables env) throws RemoteException {
			try {
				GlobalVariableManager.getInstance().setRemoteVariables(env);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void resumeAll() throws RemoteException {
			try {
				// The configuration is reloaded before the download engine resumes.
				ConfigManager.getInstance().reload();
				fileManager.getDownloadEngine().resume();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public IPreference getPreferences() throws RemoteException {
			return preferences;
		}

		@Override
		public void setForePreference(IPreference p) throws RemoteException {
			try {
				PreferenceCache.setForePref(p);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		/*
		 * playback control
		 */

		@Override
		public void pushOwner(int owner) throws RemoteException {
			try {
				PlayerOwner.getInstance().pushOwnerLocally(owner);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void removeOwner(int owner) throws RemoteException {
			try {
				PlayerOwner.getInstance().removeOwnerLocally(owner);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void notifyMembers(int owner) throws RemoteException {
			try {
				PlayControl.getInstance().notifyMembers(owner);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public int getCurrentOwner() throws RemoteException {
			try {
				// A swallowed failure returns 0 as the owner.
				return PlayerOwner.getInstance().getCurrentOwnerLocally();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				return 0;
			}
		}

		@Override
		public boolean isBuffering() throws RemoteException {
			try {
				return playbackManager.isBuffering();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				return false;
			}
		}

		@Override
		public void setBuffering(boolean b) throws RemoteException {
			try {
				playbackManager.setBuffering(b);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		/*
		 * message
		 */
		@Override
		public KGNotification getNotification() throws RemoteException {
			try {
				return NotificationUtil.getNotification();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				return null;
			}
		}

		@Override
		public boolean loadPlugin(String className, String dexName, boolean setup)
				throws RemoteException {
			// When the class already resolves, true is returned without touching the dex loader;
			// only a failed lookup loads the named dex plugin.
			try {
				Class.forName(className);
				return true;
			} catch (Exception ce) {
				try {
					return DexLoader.getInstance(
							KugouBackgroundService.this.getApplicationContext())
							.loadPlugin(dexName, setup);
				} catch (Exception e) {
					AidlExceptions.throwIfAidlError(e);
				}
			}
			return false;
		}

		@Override
		public boolean isClassAvailable(String className)
				throws RemoteException {
			// Any lookup failure, such as ClassNotFoundException, gives false without rethrowing.
			try {
				Class.forName(className);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * 媒体库
		 */
		@Override
		public void updateLibrary() throws RemoteException {
			try {
				libraryUpdater.updateLibrary();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		/**
		 * 查找歌曲池 id
		 */
		@Override
		public long findSongPoolId(String hash, String extName,
				int quality) throws RemoteException {
			try {
				// Returns 0 when the lookup throws and throwIfAidlError does not rethrow.
				return songPool.findSongPoolId(hash, extName, quality);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		/**
		 * 生成错误
		 */
		@Override
		public void createCrash(final boolean isndk) throws RemoteException {
			// Crashes on purpose on a separate thread so this binder call returns first. With
			// isndk true it loads the native library and triggers a native crash; otherwise it
			// dereferences a null String and the thread dies with NullPointerException.
			DebugLog.logError("vz-CommonService", "mkCrash isndk " + isndk);
			try {
				Thread t = new Thread(new Runnable() {
					public void run() {
						if (isndk) {
							LibraryManager.loadLibrary();
							JniGlobal.makeNativeCrash(null);
						} else {
							String srt = null;
							srt.getBytes();
						}
					}
				});
				t.start();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void applyOperations(List<KGContentProviderOperation> list,
				String key) throws RemoteException {
			try {
				queueOperations(list, key);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public long[] getTaskIds(String uri, String key) throws RemoteException {
			try {
				return KugouBackgroundService.this.applyOperations(uri, key);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public void addPendingKey(String key) throws RemoteException {
			try {
				// Pending keys are recorded only when statistics are enabled.
				if (CommonServiceUtil.isStatisticsEnabled()) {
					PlaybackTask.addPendingKey(key);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

		}

		@Override
		public void saveCheckFlag(boolean check) throws RemoteException {
			try {
				libraryUpdater.saveCheckFlag(check);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean readCheckFlag() throws RemoteException {
			try {
				return libraryUpdater.readCheckFlag();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		/**
		 * Every transfer method from here on checks transferManager for null first, because only
		 * reloadTransfer assigns it, and returns false, 0, an empty string or an empty array while
		 * it is unset.
		 */
		@Override
		public boolean isConnected() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.isConnected();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void startTransfer() throws RemoteException {
			try {
				if (transferManager != null) {
					transferManager.startTransfer();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void registerDevice(String ip, int port) throws RemoteException {
			try {
				if (transferManager != null) {
					transferManager.registerDevice(ip, port);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setConnected(boolean is) throws RemoteException {
			try {
				if (transferManager != null) {
					transferManager.setConnected(is);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setPlayState(int state, boolean isByKey)
				throws RemoteException {
			try {
				if (transferManager != null) {
					transferManager.setPlayState(state, isByKey);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public int getTransferCount() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getTransferCount();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public String getDeviceId() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getDeviceId();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public String getDeviceName() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getDeviceName();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public int getTotalCount() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getTotalCount();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public int getProgress() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getProgress();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public int getSyncStatus() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getSyncStatus();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public PcMusic[] getMusicList() throws RemoteException {
			try {
				if (transferManager != null) {
					return transferManager.getMusicList();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return new PcMusic[]{};
		}

		@Override
		public List<PackRingtone> getRingtoneList() throws RemoteException {
			try {
				if (ringtoneList == null) {
					ringtoneList = RingtoneLoader
							.loadPackRingtones(KugouBackgroundService.this);
					if (ringtoneList != null && ringtoneList.size() == 0) {
						phoneRingtoneUri = AppInfoUtils.getRingtoneUri(
								KugouBackgroundService.this,
								RingtoneManager.TYPE_RINGTONE);
						smsRingtoneUri = AppInfoUtils.getRingtoneUri(
								KugouBackgroundService.this,
								RingtoneManager.TYPE_NOTIFICATION);
						alarmRingtoneUri = AppInfoUtils.getRingtoneUri(
								KugouBackgroundService.this,
								RingtoneManager.TYPE_ALARM);
						RingtoneLoader
								.loadRingtonesWithDefaults(
										KugouBackgroundService.this,
										phoneRingtoneUri, smsRingtoneUri,
										alarmRingtoneUri, ringtoneList);
					}
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

			return ringtoneList;
		}

		@Override
		public void refresh() throws RemoteException {
			try {
				if (transferManager != null) {
					transferManager.refresh();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void reloadTransfer() throws RemoteException {
			try {
				// The only place transferManager is assigned; refresh runs right after a
				// successful creation.
				transferManager = PcTransferLoader
						.createPcTransferManager(KGCommonApplication
								.getAppContext());
				if (transferManager != null) {
					transferManager.refresh();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setBackground(boolean is) {
			PlaybackTask.setBackground(is);
		}

		@Override
		public void setOffline() {
			NetModeMonitor
					.getInstance()
					.setOffline(
							NetworkUtils.isOfflineMode(KGCommonApplication
									.getAppContext()));
		}

		@Override
		public String getDeviceIdentifier() throws RemoteException {
			return TraceUtils.getDeviceId(KGCommonApplication.getAppContext());
		}

		@Override
		public synchronized void loadNewAddSongIds() {
			long[] kgSongIdArray = GeneralSetting.getInstance()
					.getNewAddKgSongIds();
			if (kgSongIdArray != null) {
				for (int i = 0; i < kgSongIdArray.length; i++) {
					songIdSet.add(kgSongIdArray[i]);
				}
			}
		}

		@Override
		public synchronized void saveNewAddSongIds() {
			final int songCount = songIdSet.size();
			if (songCount > 0) {
				long[] kgSongIdArray = null;
				kgSongIdArray = new long[songCount];
				final Iterator<Long> iterator = songIdSet.iterator();
				// The array is sized from the set under the same monitor, so the iterator cannot
				// yield more elements than the array holds.
				for (int index = 0; iterator.hasNext(); index++) {
					kgSongIdArray[index] = iterator.next().longValue();
				}
				GeneralSetting.getInstance().addNewAddKgSongIds(kgSongIdArray);
			} else {
				GeneralSetting.getInstance().clearNewAddKgSongIds();
			}
		}

		@Override
		public boolean hasFile(String userKey) throws RemoteException {
			try {
				return fileManager.isFileExists(userKey);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean scheduleJob(long jobID) throws RemoteException {
			try {
				return fileManager.scheduleJob(jobID);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean cancelJob(long jobID) throws RemoteException {
			try {
				return fileManager.cancelJob(jobID);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean removeJobsByUserKey(String userKey, FileHolder holder)
				throws RemoteException {
			try {
				if (fileManager != null)
					return fileManager.removeJobsByUserKey(userKey, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean removeJobsByUserKey(String userKey, FileHolder holder,
				boolean instantly) throws RemoteException {
			try {
				if (fileManager != null)
					return fileManager.removeJobsByUserKey(userKey, holder, instantly);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void removeHolder(FileHolder holder) throws RemoteException {
			try {
				fileManager.removeHolder(holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void stopHolderJobs(FileHolder holder) throws RemoteException {
			try {
				if (fileManager != null)
					fileManager.stopHolderJobs(holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public KGDownloadingInfo getDownloadingInfo(long jobID)
				throws RemoteException {
			try {
				return fileManager.getDownloadingInfo(jobID);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public List<KGDownloadingInfo> getDownloadingInfosByHolder(
				FileHolder holder) throws RemoteException {
			try {
				return fileManager.getDownloadingInfosByHolder(holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public List<KGDownloadingInfo> getAllDownloadingInfos()
				throws RemoteException {
			try {
				// An unset fileManager gives an empty list, while a swallowed exception gives
				// null.
				return (fileManager != null) ? fileManager
						.getAllDownloadingInfos(): new ArrayList<KGDownloadingInfo>(0);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public KGDownloadJob createDownloadJob(KGFile fileInfo,
				FileHolder holder, boolean start) throws RemoteException {
			try {
				if (fileManager != null)
					return fileManager.addDownload(fileInfo, holder,
							start);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public void moveFileForHolder(String fileKey, FileHolder holder)
				throws RemoteException {
			try {
				fileManager.moveFileForHolder(fileKey, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void moveFileForHolderCopy(String fileKey, FileHolder holder)
				throws RemoteException {
			try {
				// Calls the same moveFileForHolder as the method above.
				fileManager.moveFileForHolder(fileKey, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public KGFile getFile(String musichahs, int quality)
				throws RemoteException {
			try {
				return fileManager.getFile(musichahs, quality);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public List<KGFile> getFilesByHash(String musichahs)
				throws RemoteException {
			try {
				return fileManager.getFilesByHash(musichahs);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public boolean registerHolderListener(int whichHolder,
				DownloadCallback mlistener, boolean intime)
				throws RemoteException {
			try {
				if (fileManager != null) {
					return fileManager.registerDownloadListener(whichHolder,
							mlistener, intime);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void removeHolderListener(int holder) throws RemoteException {
			try {
				fileManager.removeHolderListener(holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setFileListener(FileEventListener listener)
				throws RemoteException {
			try {
				fileManager.registerListener(listener);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void removeFileListener(FileEventListener listener)
				throws RemoteException {
			try {
				fileManager.unregisterListener(listener);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setJobListener(DownloadStatusCallback listener)
				throws RemoteException {
			try {
				fileManager.registerStatusListener(listener);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void clearStatusCallback() throws RemoteException {
			try {
				fileManager.clearStatusCallback();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public KGFile getFileByKey(String userKey) throws RemoteException {
			try {
				return fileManager.getFileByKey(userKey);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public int getHolderJobCount(FileHolder holder) throws RemoteException {
			try {
				// A null holder throws here and is turned into a count of 0.
				return fileManager.getHolderJobCount(holder.getType());
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public void setHolderDir(int holderType, String dir)
				throws RemoteException {
			try {
				fileManager.setHolderDir(holderType, dir);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setDefaultCacheDir(String cacheDir) throws RemoteException {
			try {
				fileManager.setDefaultCacheDir(cacheDir);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public String getCacheDirsJson() throws RemoteException {
			try {
				return fileManager.getCacheDirsJson();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public void setHolderCacheDir(int holderType, String cacheDir)
				throws RemoteException {
			try {
				fileManager.setHolderCacheDir(holderType, cacheDir);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setFileClassDir(int fileClassID, String cacheDir)
				throws RemoteException {
			try {
				fileManager.setFileClassDir(fileClassID, cacheDir);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean hasJobFor(KGFile musicfile, FileHolder holder)
				throws RemoteException {
			try {
				return fileManager.hasJobFor(musicfile, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public int addDownloads(KGFile[] musicfiles, FileHolder holder,
				boolean start) throws RemoteException {
			try {
				return fileManager.addDownloads(musicfiles, holder, start);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public long[] addDownloadFiles(KGFile[] musicfiles, FileHolder holder,
				boolean start) throws RemoteException {
			try {
				return fileManager.addDownloadFiles(musicfiles, holder, start);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public boolean deleteFileForHolder(String listUserKey,
				FileHolder holder, String listMediaId) throws RemoteException {
			try {
				return fileManager.deleteFileForHolder(listUserKey, holder,
						listMediaId);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean deleteHolderFiles(FileHolder holder, int delWhat)
				throws RemoteException {
			try {
				return fileManager.deleteHolderFiles(holder, delWhat);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean deleteHolderFilesByType(int holderType, int delWhat)
				throws RemoteException {
			try {
				return fileManager.deleteHolderFilesByType(holderType, delWhat);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean deleteFileByKey(String fileKey, int delWhat,
				String options) throws RemoteException {
			try {
				return fileManager.deleteFileByKey(fileKey, delWhat, options);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean removeHolderJobs(FileHolder holder) throws RemoteException {
			try {
				return fileManager.removeHolderJobs(holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean removeJob(long taskid) throws RemoteException {
			try {
				return fileManager.removeJob(taskid);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public KGFile getFileById(long fileid) throws RemoteException {
			try {
				return fileManager.getFileById(fileid);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public List<KGFileDownloadInfo> getDownloadInfosByHolder(int holderType)
				throws RemoteException {
			try {
				return fileManager.getDownloadInfosByHolder(holderType);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public boolean renameFile(long fileid, String newname)
				throws RemoteException {
			try {
				return fileManager.renameFile(fileid, newname);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean isDownloading(long fileid, FileHolder fh)
				throws RemoteException {
			try {
				if (fileManager != null) {
					return fileManager.isDownloading(fileid, fh);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean isWaiting(long fileid, FileHolder fh)
				throws RemoteException {
			try {
				return fileManager.isWaiting(fileid, fh);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public KGDownloadJob createDownloadJobWithOption(KGFile fileInfo,
				FileHolder holder, boolean start, boolean stopOther)
				throws RemoteException {
			try {
				return fileManager.addDownloadStopOther(fileInfo, holder,
						start, stopOther);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public void setMaxConcurrence(int size, FileHolder holder)
				throws RemoteException {
			try {
				fileManager.setMaxConcurrence(size, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setBandwidthLimit(long bandwidth, int whichHolder)
				throws RemoteException {
			try {
				if (fileManager != null)
					fileManager.setBandwidthLimit(bandwidth, whichHolder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void clearSpeedLimit() throws RemoteException {
			try {
				if (fileManager != null)
					fileManager.clearSpeedLimit();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public List<KGFile> getFilesByIds(long[] fileIds)
				throws RemoteException {
			try {
				return fileManager.getFilesByIds(fileIds);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public KGFileDownloadInfo getFileDownloadInfo(String fileKey)
				throws RemoteException {
			KGFileDownloadInfo info = null;
			try {
				if (fileManager != null)
					info = fileManager.getDownloadInfo(fileKey);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return info;
		}

		@Override
		public long insertFile(String filepath, String name,
				int quality, int bitrate, long duration, String pinyinName,
				String pinyinNameSimple, String digitName,
				String digitNameSimple, long filesize, String mimetype,
				String singer, String trackName) throws RemoteException {
			try {
				return fileManager.insertFile(filepath, name, quality,
						bitrate, duration, pinyinName, pinyinNameSimple,
						digitName, digitNameSimple, filesize, mimetype,
						singer, trackName);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public void updateFileNames(KGFile file) throws RemoteException {
			try {
				fileManager.updateFileNames(file);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public List<FileHolder> getFileHolders(String fileKey, int quality)
				throws RemoteException {
			try {
				// The fileKey argument is passed to getHoldersByHash as the hash.
				return fileManager.getHoldersByHash(fileKey, quality);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public boolean isNetworkAvailable() throws RemoteException {
			return NetModeMonitor.getInstance().isOnline();
		}

		@Override
		public void onNetworkChanged(boolean available) throws RemoteException {
			try {
				// Flushing traffic has its own try, so a failure there still lets the file manager
				// learn about the network change.
				TrafficManager.getInstance().flush();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			try {
				fileManager.onNetworkChanged(available);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

		}

		@Override
		public void resetEngine() throws RemoteException {
			try {
				fileManager.getDownloadEngine().reset();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void updateFileDuration(String fileUniKey, int duration)
				throws RemoteException {
			try {
				fileManager.updateFileDuration(fileUniKey, duration);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean isActive() throws RemoteException {
			try {
				return fileManager.getDownloadEngine().isActive();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public String resolveMvUrl(String url, String mvHash, long fileSize,
				String mp3Hash) throws RemoteException {
			try {
				return fileManager.getDownloadEngine().resolveMvUrl(url, mvHash,
						fileSize, mp3Hash);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public void setMinFreeSpace(long size) throws RemoteException {
			try {
				fileManager.getDownloadEngine().setMinFreeSpace(size);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void trimCache(String path, long size) throws RemoteException {
			try {
				fileManager.getDownloadEngine().trimCache(path, size);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

		}

		@Override
		public void setCacheMaxSpace(String path, long size)
				throws RemoteException {
			try {
				fileManager.getDownloadEngine().setCacheMaxSpace(path, size);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public long[] getMvFileIds(String mvHash, String mp3Hash)
				throws RemoteException {
			try {
				return fileManager.getDownloadEngine().getMvFileIds(mvHash, mp3Hash);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public String getMvFilePath(String mvHash, String mp3Hash)
				throws RemoteException {
			try {
				return fileManager.getDownloadEngine()
						.getMvFilePath(mvHash, mp3Hash);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public int checkProxyUrl(String url) throws RemoteException {
			try {
				return fileManager.checkProxyUrl(url);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return -1;
		}

		@Override
		public String getEngineInfo(long jobID) throws RemoteException {
			// No try block here, so any exception from getEngineInfo reaches the caller
			// unconverted.
			return fileManager.getEngineInfo(jobID);
		}

		@Override
		public void bindFileToHolder(long fileid, FileHolder newHolder)
				throws RemoteException {
			try {
				fileManager.bindFileToHolder(fileid, newHolder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean deleteFileById(long fileid, int delWhat,
				boolean keepTrack, String listMediaId, String refForUsedSpace)
				throws RemoteException {
			try {
				return fileManager.deleteFileById(fileid, delWhat, keepTrack,
						listMediaId, refForUsedSpace);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public boolean removeHolderFromFile(long fileId, FileHolder holder)
				throws RemoteException {
			try {
				return fileManager.removeHolderFromFile(fileId, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void saveAllProgress() throws RemoteException {
			try {
				fileManager.saveAllProgress();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean hasFileInHolder(String filekey, FileHolder holder)
				throws RemoteException {
			try {
				return fileManager.hasFileInHolder(filekey, holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public KGFileDownloadInfo[] getDownloadInfosForHolder(
				String musicFileHash, FileHolder holder) throws RemoteException {
			try {
				return fileManager.getDownloadInfosForHolder(musicFileHash,
						holder);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public boolean updateFile(KGFile musicfile) throws RemoteException {
			try {
				return fileManager.updateFile(musicfile);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public KGFile[] getFilesArrayByIds(long[] fileIds)
				throws RemoteException {
			try {
				return fileManager.getFilesArrayByIds(fileIds);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public KGFile getFileByPath(String path) throws RemoteException {
			try {
				return fileManager.getFileByPath(path);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public Map getDownloadingMap() throws RemoteException {
			try {
				return fileManager.getDownloadingMap();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public List<KGDownloadingInfo> getDownloadingInfosByType(int holderType)
				throws RemoteException {
			try {
				return fileManager.getDownloadingInfosByType(holderType);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public List<FileHolder> getFileHolders(long fileid)
				throws RemoteException {
			try {
				if (fileManager != null) {
					return fileManager.getFileHolders(fileid);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return null;
		}

		@Override
		public void clearEngineTasks() throws RemoteException {
			try {
				fileManager.getDownloadEngine().clearTasks();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void saveAndResetDownloads() throws RemoteException {
			try {
				// Each step has its own try, so resetDownloads runs even if saveWhenExit fails.
				saveWhenExit();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			try {
				fileManager.resetDownloads();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void exitDownloads() throws RemoteException {
			// Stops all holders outside the try, then detaches the network observer and releases
			// traffic through doBeforeExit.
			fileManager.stopAllHolders();
			try {
				doBeforeExit();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setCommonCallback(CommonCallback forecommon)
				throws RemoteException {
			try {
				CallbackRelay.setCallback(forecommon);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

		}

		@Override
		public boolean setSubDownloadListener(SubDownloadListener mlistner)
				throws RemoteException {
			// The method is found by reflection on the progress listener loaded in onCreate.
			// Returns true only when the method is found and invoked; getMethod throws for a
			// missing method, and that or any invoke failure is swallowed and gives false.
			boolean result = false;
			if (downloadListener != null) {
				try {
					Class paras = SubDownloadListener.class;
					Method m = downloadListener.getClass().getMethod(
							"setSubDownloadListener", paras);
					if (m != null) {
						m.invoke(downloadListener, mlistner);
						result = true;
					}
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		public boolean removeSubDownloadListener() throws RemoteException {
			boolean result = false;
			if (downloadListener != null) {
				try {
					Method m = downloadListener.getClass().getMethod(
							"removeSubDownloadListener");
					if (m != null) {
						m.invoke(downloadListener);
						result = true;
					}
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		public void addTrackerInfo(ResourceTrackerInfo trackerInfo)
				throws RemoteException {
			// The tracker, user info and server setters below have no try, so their exceptions
			// reach the caller unconverted.
			fileManager.reportTrackerInfo(trackerInfo);
		}

		@Override
		public TrackerResult getTrackerResult(String requestKey)
				throws RemoteException {
			return fileManager.getTrackerResult(requestKey);
		}

		@Override
		public void setUserInfo(int kugouId, int vipType, String kugouToken)
				throws RemoteException {
			fileManager.setUserInfo(kugouId, vipType, kugouToken);
		}

		@Override
		public void setServers(String servers) {
			fileManager.getDownloadEngine().setServers(servers);
		}

		@Override
		public synchronized boolean isSongIdSetEmpty() throws RemoteException {
			// Synchronized like the other song id methods, so the check does not interleave with a
			// save or load in progress.
			return songIdSet.size() <= 0;
		}

		@Override
		public synchronized void addSongId(long songId) throws RemoteException {
			this.songIdSet.add(songId);
		}

		@Override
		public synchronized void removeSongId(long songId) throws RemoteException {
			this.songIdSet.remove(songId);
		}

		@Override
		public synchronized void clearSongIds() throws RemoteException {
			this.songIdSet.clear();
		}

		@Override
		public synchronized boolean containsSongId(long songId) throws RemoteException {
			return this.songIdSet.contains(songId);
		}

		@Override
		public synchronized int getSongIdCount() throws RemoteException {
			return this.songIdSet.size();
		}

		@Override
		public void setSearchValidity(SearchValidity searchValidity)
				throws RemoteException {
			this.searchValidity = searchValidity;
		}

		@Override
		public SearchValidity getSearchValidity() {
			return searchValidity;
		}

		@Override
		public void setPlaylist(KGSong[] songs) throws RemoteException {
			this.songs = songs;
		}

		@Override
		public KGSong[] getPlayingSongs() throws RemoteException {
			return this.songs;
		}

		@Override
		public int getToDoAfterTiming() throws RemoteException {
			return toDoAfterTiming;
		}

		@Override
		public void setToDoAfterTiming(int toDoAfterTiming)
				throws RemoteException {
			this.toDoAfterTiming = toDoAfterTiming;
		}

		@Override
		public boolean isStopAfterPlayed() throws RemoteException {
			return stopAfterPlayed;
		}

		@Override
		public void setStopAfterPlayed(boolean stopAfterPlayed)
				throws RemoteException {
			this.stopAfterPlayed = stopAfterPlayed;
		}

		@Override
		public void setSignFlag(boolean stopSignal) throws RemoteException {
			// The parameter is named stopSignal but only signFlag is written; the tick later
			// compares the two fields.
			this.signFlag = stopSignal;
		}

		@Override
		public void resetDialogShown() throws RemoteException {
			dialogShown = false;
		}

		@Override
		public boolean isDialogShown() throws RemoteException {
			return dialogShown;
		}

		@Override
		public long getOriginalRemainTime() throws RemoteException {
			DebugLog.logDebug("PanBC_BACK", "milliLeft: " + originalRemainTime);
			return originalRemainTime;
		}

		@Override
		public long getRemainTime() throws RemoteException {
			return remainTime;
		}

		@Override
		public boolean isAlarmTimerRunning() throws RemoteException {
			// True from startMusicAlarm with a positive time until resetAlarmState clears the
			// timer.
			return alarmTimer != null;
		}

		@Override
		public void startMusicAlarm(long mills) {
			this.remainTime = mills;
			this.originalRemainTime = mills;
			this.volumeStep = 0;
			this.calculateAgain = false;
			this.signFlag = false;
			if (savedVolume != -1) {
				MusicUtils.setVolume((int) savedVolume);
				savedVolume = -1;
			}
			if (remainTime > 0) {
				dialogShown = false;
				dialogRequested = false;
				if (alarmTimer != null) {
					alarmTimer.cancel();
				}
				// The first tick comes after one second and then every second on the Timer's own
				// thread, which only posts messages to the main-looper handler.
				alarmTimer = new Timer();
				alarmTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 定时任务
						if (remainTime > 0) {
							DebugLog.logInfo("zkzhou_musicalarm", "remain time: " + remainTime);
							// In track-end mode the remaining time is recomputed on each tick as
							// track time left minus 1200 ms. Example: duration 240000 and position
							// 200000 give 38800.
							if (calculateAgain) {
								long interval = PlaybackServiceUtil.getDuration() - PlaybackServiceUtil.getCurrentPosition();
								remainTime = interval - 1200;

								// In this mode the 11-second mark is taken from the original
								// countdown, not from the track time.
								if (originalRemainTime == 11000) {
									volumeRecovered = stopAfterPlayed;
								}
								// The requested time has run out but the track still has more than
								// a second to go.
								if (originalRemainTime <= 0 && remainTime > 1000) {
									// At exactly zero with fading enabled, the volume is saved and
									// message 1 stops right away, and the tick returns.
									if (originalRemainTime == 0) {
										EnvManager.setMusicAlarmSelectedPosition(-1);
										if (!stopAfterPlayed) {
											savedVolume = AppInfoUtils.getMusicVolume(getApplicationContext());
											if (alarmHandler == null) {
												alarmHandler = new MusicAlarmHandler(getApplicationContext().getMainLooper());
											}
											alarmHandler.sendEmptyMessage(1);
											return;
										}
									}
									// A non-FM track that is playing without buffering, with an
									// unchanged sign flag, lets the tick continue. Otherwise the
									// alarm ends passively: any open dialog is closed, then
									// message 5 is sent for the FM player or a changed flag and
									// message 4 otherwise.
									if (!KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()
											&& (stopSignal == signFlag)
											&& !PlaybackServiceUtil.isBuffering()
											&& PlaybackServiceUtil.isPlaying()) {

									} else {
										if (alarmHandler == null) {
											alarmHandler = new MusicAlarmHandler(getApplicationContext().getMainLooper());
										}
										if (dialogShown) {
											alarmHandler.sendEmptyMessage(6);
											dialogShown = false;
											dialogRequested = true;
										}
										if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer() 
												|| stopSignal != signFlag) {
											stopSignal = false;
											alarmHandler.sendEmptyMessage(5);
										} else {
											alarmHandler.sendEmptyMessage(4);
										}
										return;
									}
								}
							} else {
								if (remainTime == 11000) {
									volumeRecovered = stopAfterPlayed;
								}
							}
							// 弹出对话框
							if (!dialogShown && remainTime <= 30000) {
								DebugLog.logDebug("zkzhou_musicalarm", "------show music alarm dailog step------");
								DebugLog.logInfo("zkzhou_musicalarm", "stopAfterPlayedSwitch state: " + stopAfterPlayed
										+ "; calculateRemainTimeAgain: " + calculateAgain
										+ "; toDoAfterTiming: " + toDoAfterTiming);

								// With stop-after-track enabled on the audio player or channel
								// music, the countdown switches to track-end mode when the track
								// outlasts it. Example: 30000 ms left and 95000 ms of track left
								// give originalRemainTime 30000, remainTime 93800 and
								// calculateAgain true.
								if (stopAfterPlayed && !calculateAgain && (PlaybackServiceUtil.isCurrentUseAudioPlayer()
										|| PlaybackServiceUtil.isPlayChannelMusic())) {
									if (PlaybackServiceUtil.isCurrentUseAudioPlayer()
											|| PlaybackServiceUtil.isPlayChannelMusic()) {
										long fadeTime = PlaybackServiceUtil.getDuration() - PlaybackServiceUtil.getCurrentPosition();
										if (remainTime <= fadeTime) {
											originalRemainTime = remainTime;
											remainTime = fadeTime - 1200;
											calculateAgain = true;
											DebugLog.logDebug("zkzhou_musicalarm", "------change remain time------ calculateRemainTimeAgain: "
															+ calculateAgain);
										}
									}
								} else {
									// A dialog is requested only when something is to happen after
									// the timer and none was requested yet.
									if (toDoAfterTiming != 0 && !dialogRequested) {
										Intent intent = new Intent();
										dialogShown = true;
										dialogRequested = true;
										intent.setAction(KGIntent.ACTION_MUSIC_ALARM_SHOW_DIALOG);
										BroadcastHelper.sendBroadcast2(intent);
										DebugLog.logDebug("zkzhou_musicalarm", "-------send broadcast to show dialog------");
									}
								}

								// A fade already started while stop-after-track is now on, so
								// message 3 restores the saved volume.
								if (savedVolume != -1 && !volumeRecovered && stopAfterPlayed) {
									if (alarmHandler == null) {
										alarmHandler = new MusicAlarmHandler(getApplicationContext().getMainLooper());
									}
									// recover volume
									alarmHandler.sendEmptyMessage(3);
									DebugLog.logDebug("zkzhou_musicalarm", "------recovery volume when " +
											"first stopAfterPlayedSwitch closed but change inside 10s------");
								}
							}

							if (!stopAfterPlayed) {
								// reduce volume
								if (remainTime <= 11000 || originalRemainTime <= 11000) {
									// On the first fade tick the volume is saved and the step is
									// set to a tenth of it. Example: volume 15 gives step 1.5.
									if (savedVolume == -1) {
										savedVolume = AppInfoUtils.getMusicVolume(getApplicationContext());
										startVolume = savedVolume;
										volumeStep = (float) savedVolume / 10;
									}
									// Any difference from the level set by the last fade step
									// means the volume was changed from outside, so fading stops.
									if (startVolume != AppInfoUtils.getMusicVolume(getApplicationContext())) {
										volumeByUser = true;
										DebugLog.logDebug("zkzhou_musicalarm", "------volume by user------");
									}
									if (!stopAfterPlayed) {
										if (!volumeRecovered) {
											if (!volumeByUser) {
												if (alarmHandler == null) {
													alarmHandler = new MusicAlarmHandler(getApplicationContext().getMainLooper());
												}
												alarmHandler.sendEmptyMessage(2);
												DebugLog.logDebug("zkzhou_musicalarm", "------reduce volume------");
											} else {
												volumeByUser = true;
											}
										} else {
											// With volume already recovered, remainTime is put
											// back to the original countdown.
											remainTime = originalRemainTime;
										}
									}
								}
							}

							// stop
							if (remainTime <= 1000) {
								if (alarmHandler == null) {
									alarmHandler = new MusicAlarmHandler(getApplicationContext().getMainLooper());
								}
								// The stop message is delayed by what is left. Example: 800 ms
								// left stops 0.8 seconds later; after the decrement below, the
								// next tick sees no time left and does nothing.
								alarmHandler.sendEmptyMessageDelayed(1, remainTime);
							}

							if (remainTime > 0) {
								remainTime -= 1000;
								if (originalRemainTime > 0) {
									originalRemainTime -= 1000;
									// One second before the original time ends, the current
									// signFlag is stored, so a later setSignFlag creates the
									// mismatch checked above.
									if (originalRemainTime == 1000) {
										stopSignal = signFlag;
									}
								}
							}
						}
					}
				}, 1000, 1000);
			} else {
				if (savedVolume != -1) {
					MusicUtils.setVolume((int) savedVolume);
				}
				resetAlarmState();
			}
		}
		@Override
		public void startLocationTimer() throws RemoteException {
			if (locationTimer != null) {
				locationTimer.cancel();
				locationTimer = null;
			}
			locationTimer = new Timer();
			// First run after 5 seconds, then every 600000 ms (ten minutes); each run posts
			// message 7, so the location request happens on the main thread.
			locationTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// 定时任务
					if (alarmHandler == null) {
						alarmHandler = new MusicAlarmHandler(getApplicationContext().getMainLooper());
					}
					alarmHandler.sendEmptyMessage(7);
				}

			}, 5 * 1000, 10 * 60 * 1000);
		}
		
		/**
		 * Runs on the main looper. Messages: 1 stop, 2 fade step, 3 restore volume, 4 passive
		 * cancel after pause, 5 passive cancel after skip or FM playback, 6 close dialog, 7 report
		 * location.
		 */
		private class MusicAlarmHandler extends Handler {
			public MusicAlarmHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				Intent intent;
				switch (msg.what) {
				case 1:
					// 定时器停止，重置设置界面和常量
					resetAlarmState();
					intent = new Intent();
					// Pending messages are cleared before the restore message is queued, so only
					// the restore scheduled below survives.
					removeCallbacksAndMessages(null);
					if (!stopAfterPlayed) {
						// 停止后恢复音量
						if (toDoAfterTiming == 0) {
							// The restore waits one second when only playback stops, and 200 ms
							// when a stop broadcast is sent first.
							alarmHandler.sendEmptyMessageDelayed(3, 1000);
							BroadcastHelper.sendBroadcast2(new Intent("music_alarm_refresh_progressbar"));
						} else {
							// This Intent object is reused by the switch below, so the showToast
							// extra stays on it when the action is set again.
							intent.setAction("music_alarm_stop_action").putExtra("showToast", false);
							BroadcastHelper.sendBroadcast2(intent);
							alarmHandler.sendEmptyMessageDelayed(3, 200);
						}
						DebugLog.logDebug("zkzhou_musicalarm", "------recovery volume when stopAfterPlayedSwitch is closed------");
					} else {
						if (toDoAfterTiming == 0) {
							BroadcastHelper.sendBroadcast2(new Intent("music_alarm_refresh_progressbar"));
						}
					}

					// 停止后应该做什么
					switch (toDoAfterTiming) {
					case 0:
						// 停止播放音乐
						if (PlaybackServiceUtil.isCurrentUseAudioPlayer()
								|| PlaybackServiceUtil.isPlayChannelMusic()
								|| KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {//播放电台
							intent.setAction("music_alarm_stop_action");
							BroadcastHelper.sendBroadcast2(intent);
							DebugLog.logDebug("zkzhou_musicalarm", "------stop playing music------");
						} else {
							alarmHandler.sendEmptyMessageDelayed(5, 1000);
						}
						break;

					case 1:
						// 退出程序
						intent.setAction("music_alarm_exit_action");
						BroadcastHelper.sendBroadcast2(intent);
						// The exit broadcast gets 100 ms to be delivered before the app exits.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								KGCommonApplication.exitApp();
							}
						}, 100);
						DebugLog.logDebug("zkzhou_musicalarm", "------exit app------");
						break;
					default:
						break;
					}
					break;

				case 2:
					// Each step subtracts the growing step from the saved volume, not from the
					// current one. Example: saved 15 gives 13, 12, 10, 9, ... down to 0, after
					// which the step of 16.5 exceeds 15 and nothing more changes.
					float cur = savedVolume;
					if (cur >= volumeStep) {
						cur -= volumeStep;
						DebugLog.logInfo("zkzhou_musicalarm", "current volume after reduction: " + cur);
						MusicUtils.setVolume((int) cur);
						startVolume = AppInfoUtils.getMusicVolume(getApplicationContext());
						volumeStep += (float) savedVolume / 10;
						DebugLog.logInfo("zkzhou_musicalarm", "volume reduction next time: " + volumeStep);
					}
					break;
				case 3:
					// A volume changed by the user during the fade becomes the level to restore.
					if (volumeByUser) {
						savedVolume = AppInfoUtils.getMusicVolume(getApplicationContext());
						volumeByUser = false;
						DebugLog.logInfo("zkzhou_musicalarm", "volume from user: " + volumeByUser);
					}
					// Playback is paused before the volume is set back, so the restored level is
					// not applied to audio that is still playing.
					if (PlaybackServiceUtil.isPlaying()) {
						DebugLog.logDebug("zkzhou_musicalarm", "PlaybackServiceUtil.isPlaying() = true");
						PlaybackServiceUtil.pause();
					}
					MusicUtils.setVolume((int) savedVolume);
					DebugLog.logDebug("zkzhou_musicalarm", "curVolume " + savedVolume);
					savedVolume = -1;
					DebugLog.logDebug("zkzhou_musicalarm", "------volume recovery finally------");
					break;
				case 4:
					// 打开定时器后被按了暂停
					resetAlarmState();
					intent = new Intent();
					removeCallbacksAndMessages(null);
					intent.setAction("music_alarm_stop_action").putExtra("passive", true);
					BroadcastHelper.sendBroadcast2(intent);
					DebugLog.logDebug("zkzhou_musicalarm", "------music alarm cancel passive for pressing toggle button------");
					break;
				case 5:
					// 打开定时器后立即切歌
					resetAlarmState();
					removeCallbacksAndMessages(null);
					intent = new Intent();
					intent.setAction("music_alarm_click_next_after_timing").putExtra("passive", true);
					BroadcastHelper.sendBroadcast2(intent);
					DebugLog.logDebug("zkzhou_musicalarm", "------music alarm cancel passive for click next or previous button------");
					break;
				case 6:
					intent = new Intent();
					intent.setAction(KGIntent.ACTION_MUSIC_ALARM_CLOSE_DIALOG);
					BroadcastHelper.sendBroadcast2(intent);
					DebugLog.logDebug("zkzhou_musicalarm", "------close dialog passive------");
					break;
				case 7:
					// A location is requested only when reporting is allowed; a success or a
					// failure each sends an LbsTask trace, with null info on failure.
					if (AppInfoUtils.canReportLocation(getApplicationContext())) {
						if (locationHelper == null) {
							locationHelper = new LocationHelper();
						}
						locationHelper.setListener(new LocationListener() {
							@Override
							public void onLocationSuccess(LocationInfo info, int reportType) {
								BackgroundServiceUtil.trace(new LbsTask(getApplicationContext(), info));
							}

							@Override
							public void onLocationFailed(int errorCode) {
								BackgroundServiceUtil.trace(new LbsTask(getApplicationContext(), null));
							}
						});
						locationHelper.requestLocation();
					}
					break;
				}
			}
		}

		/**
		 * Cancels and nulls the timer so isAlarmTimerRunning turns false, and clears the stored
		 * alarm selection and minutes. It leaves savedVolume, volumeStep and calculateAgain alone;
		 * startMusicAlarm resets those.
		 */
		private void resetAlarmState() {
			if (alarmTimer != null) {
				alarmTimer.cancel();
				alarmTimer = null;
			}
			EnvManager.setMusicAlarmSelectedPosition(-1);
			EnvManager.setMusicAlarmMinutes(0);
			remainTime = 0;
			originalRemainTime = 0;
			dialogShown = false;
			dialogRequested = false;
			volumeRecovered = true;
			stopSignal = false;
		}
	}
}
