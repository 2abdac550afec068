/*
 * Binds the app to KGCommonService and forwards calls to its ICommonService binder, held in
 * remoteService, using a local manager or a fixed default value whenever the binder is missing or
 * a remote call throws. Nearly every forwarding method first calls ensureServiceBound, which may
 * start a bind but reports only whether remoteService was already set, so the call that triggers a
 * rebind still takes the fallback. When the connection arrives, CommonServiceConnection sets
 * remoteService, notifies ServiceStateListeners, replays any pending message callbacks and flushes
 * queued trace events. Trace events are queued only until that first flush; after it the queue is
 * gone. unbindFromService marks the process as exited, which stops all later rebinding.
 */
package com.zaltatro.common.service.relay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.CrashLogEntry;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.network.netgate.AckUpdateStatEntity;
import com.zaltatro.common.network.netgate.DomainManager;
import com.zaltatro.common.network.netgate.HostManager;
import com.zaltatro.common.network.netgate.NetGateClient;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.netgate.NetgateManager;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryManager;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.notification.KGNotification;
import com.zaltatro.common.push.MessageModule;
import com.zaltatro.common.push.PushCallbackStub;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.ICommonService;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.statistics.TaskExecutor;
import com.zaltatro.common.statistics.crypto.CsccCache;
import com.zaltatro.common.statistics.cscc.entity.CsccCallback;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.common.statistics.upload.ExceptionHandler;
import com.zaltatro.common.utils.ComponentUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.mirrordata.dto.SongCacheHolder.SongTransferReceiver;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.report.StatsHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonServiceUtil {

	/**
	 * Null whenever no binder is held; every forwarding method reads this field directly after
	 * ensureServiceBound returns true.
	 */
	public static ICommonService remoteService;
	/**
	 * Cleared by bindToService and onServiceDisconnected, and set at the end of onServiceConnected
	 * even if setup threw.
	 */
	static boolean serviceConnected = false;

	/**
	 * Created once and reused by later binds, so the same connection object is passed to
	 * unbindService.
	 */
	private static CommonServiceConnection serviceConnection = null;
	/**
	 * Lock object guarding remoteService, serviceConnection and the bind state across
	 * bindToService, setRemoteService, unbindFromService and onServiceConnected.
	 */
	private static byte[] bindLock = new byte[0];
	/**
	 * Stays false from a successful bind until its first onServiceConnected; ensureServiceBound
	 * refuses to rebind in that window.
	 */
	private static boolean hasBindedOnce = false;

	/**
	 * Receives the binder on the main thread; all of the connect-time work runs under bindLock so
	 * that a concurrent bindToService waits for it.
	 */
	private static class CommonServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (bindLock) { 
				DebugLog.logInfo("exit::" + "CommonServiceUtil::"
						+ "onServiceConnected "
						+ KGCommonApplication.isForeground(), "======begin "
						+ remoteService + " ======");
				try {
					// The foreground process only stores the proxy, while the support process also
					// runs initService; in any other process remoteService stays null here and
					// listeners are told false.
					if (KGCommonApplication.isForeground()) {
						setRemoteService(ICommonService.Stub
								.asInterface(service));
					} else if (KGCommonApplication.isSupportProcess()) {
						initService(service);
					}
					// Listeners get true only if one of the branches above produced a binder.
					synchronized (stateListeners) {
						if (stateListeners != null){
							for (ServiceStateListener listener:stateListeners){
								if (listener != null){
									listener.onServiceStateChanged(remoteService != null);
								}
							}
						}
					}
					// Callbacks are replayed once and the list is then set to null, so a second
					// connection replays nothing.
					if(remoteService != null && pendingCallbacks != null){
						DebugLog.logError("BLUE", "registerCallback later did in onServiceConnected");
						for(Pair<String, MsgCallback> p : pendingCallbacks){
							try {
								remoteService.registerMsgCallback(p.first,
										p.second);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						pendingCallbacks.clear();
						pendingCallbacks = null;
					}
					// Runs even when no binder was obtained; the queue is discarded either way,
					// and its tasks fall into the unbound path of dispatchStatisticsTask during
					// the flush.
					flushPendingTasks(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Set after the try block so a RemoteException from initService or a replayed
				// callback still marks the connection as done.
				serviceConnected = true;
				DebugLog.logInfo("exit::" + "CommonServiceUtil::"
						+ "onServiceConnected", "======end " + remoteService
						+ " ======");
			}
		}

		/**
		 * Clears the binder without taking bindLock and leaves hasBindedOnce true, so the next
		 * ensureServiceBound call may bind again.
		 */
		public void onServiceDisconnected(ComponentName className) {
			Log.d("test","common service onServiceDisconnected-->");
			DebugLog.logInfo("exit::" + "CommonServiceUtil::"
					+ "onServiceDisconnected", "====== sICommonService = null ==== "
					+ className + "; isForeProcess " + KGCommonApplication.isForeground());
			remoteService = null;
			serviceConnected = false;
			synchronized (stateListeners) {
				if (stateListeners != null){
					for (ServiceStateListener listener:stateListeners){
						if (listener != null){
							listener.onServiceLost();
						}
					}
				}
			}
		}
	};

	/**
	 * onServiceStateChanged carries whether a binder is held after a connection; onServiceLost
	 * fires when the service disconnects.
	 */
	public static interface ServiceStateListener{
		void onServiceStateChanged(boolean connected);
		void onServiceLost();
	}
	
	private static ArrayList<ServiceStateListener> stateListeners = new ArrayList<ServiceStateListener>();
	
	/**
	 * Adding the same listener twice keeps one entry; the immediate callback below runs outside
	 * the list lock.
	 */
	public static void addStateListener(ServiceStateListener listener){
		if (listener != null){
			synchronized (stateListeners) {
				if (!stateListeners.contains(listener)){
					stateListeners.add(listener);
				}
			}
			// A listener added after the connection has already happened would otherwise never
			// hear about it, so it is told true at once.
			if (isServiceBound()){
				listener.onServiceStateChanged(true);
			}
		}
	}
	
	/**
	 * Replayed and cleared by onServiceConnected.
	 */
	private static List<Pair<String,MsgCallback>> pendingCallbacks = null;
	
	/**
	 * Returns true without binding when a binder is already held, otherwise whether the framework
	 * accepted the bind; the binder itself arrives later through CommonServiceConnection.
	 */
	public static boolean bindToService(Context context) {
		boolean bound = true;
		DebugLog.logInfo("exit::" + "CommonServiceUtil::","*************bindToService begin********" );
		synchronized (bindLock) {
			if (remoteService == null) {
				DebugLog.logInfo("exit::" + "CommonServiceUtil::","*************bindToService********" );
				if (serviceConnection == null) {
					serviceConnection = new CommonServiceConnection();
				}
				// Marks a bind as in flight until onServiceConnected sets this back to true.
				serviceConnected = false;
				// Bound with no flags, so the bind does not create the service by itself; the
				// startService call below is what creates it, and the connection then follows.
				contextBindSuccess = ComponentUtils.bindServiceByClass(context,
						KGCommonService.class, serviceConnection, 0);
				try {
					context.startService(new Intent(
							context, KGCommonService.class));
				} catch (Exception e) {
					e.printStackTrace();
					contextBindSuccess = false;
					// A failed start counts as a failed bind, and the in-flight state is ended at
					// once so isServiceConnected does not wait on a connection that will not come.
					serviceConnected = true;
				}
				DebugLog.logInfo("exit::" + "CommonServiceUtil::","*************bindToService end contextBindSuccess" + contextBindSuccess + "********" );
				bound = contextBindSuccess;
			}
		}
		return bound;
	}

	/**
	 * The first binder stored wins; a later call while one is held leaves it in place, and the
	 * method returns true in both cases.
	 */
	public static boolean setRemoteService(ICommonService icService) {
		synchronized (bindLock) {
			if (remoteService == null) {
				remoteService = icService;
				hasBindedOnce = true;
				DebugLog.logDebug("dev", "sHasBindedOnce = " + hasBindedOnce);
			}
			return true;
		}
	}

	/**
	 * Called from onServiceConnected under bindLock; it replaces remoteService unconditionally,
	 * unlike setRemoteService.
	 */
	public static void initService(IBinder service) throws RemoteException {
		remoteService = ICommonService.Stub.asInterface(service);
		if (remoteService != null) {
			CrashLogEntry.checkVersionUpgrade();
			remoteService.registerTransfer(new SongTransferReceiver());
			// Sticky, so receivers that register after the service is set up still get this
			// intent.
			BroadcastHelper.sendStickyBroadcast2(
					new Intent("com.zaltatro.android.action.filemgr_service_initialized"));
		} else {
			DebugLog.logError(
					"exit::" + "CommonServiceUtil::",
					"initForeService failed sICommonService is null");
		}
		// Set even when asInterface gave null, which lets ensureServiceBound try binding again.
		hasBindedOnce = true;
	}

	/**
	 * Clears the binder and the connection object; the framework does not call
	 * onServiceDisconnected for an explicit unbind, so listeners are not told.
	 */
	public static void unbindFromService(Context context) {
		Log.i("exit","unbindFromService");
		// Set before unbinding, so ensureServiceBound stops rebinding.
		setExited(true);
		synchronized (bindLock) {
			if (serviceConnection != null) {
				try {
					// Errors from unbinding, for example a connection that is not registered, are
					// ignored so the fields below are still cleared.
					context.unbindService(serviceConnection);
				} catch (Exception e) {
				}
				DebugLog.logInfo("exit::" + "CommonServiceUtil::" + "unbindFromService",
						"====== sICommonService = nul ====");
				remoteService = null;
				serviceConnection = null;
			}
		}
	}

	/**
	 * Result of the last bind request; together with hasBindedOnce it tells whether a bind is
	 * still pending.
	 */
	private static boolean contextBindSuccess = false;

	/**
	 * Returns false whenever it had to start a bind, because the binder only arrives
	 * asynchronously; callers then use their fallback for this call.
	 */
	protected static boolean ensureServiceBound() {
		boolean bound = remoteService != null;
		if (!bound) {
			// no rebind while a successful bind has not connected yet, or after exit
			boolean mayBind = !(isExited() || (contextBindSuccess && !hasBindedOnce));
			// For example, bind accepted but not yet connected (contextBindSuccess true,
			// hasBindedOnce false) gives mayBind false; a bind that failed (contextBindSuccess
			// false) retries on every call.
			if(mayBind){
				bindToService(KGCommonApplication.getAppContext());
			}else{
				DebugLog.logErrorAll("exit::" + "CommonServiceUtil::",
						"checkServiceBinded error contextBindSuccess "
								+ contextBindSuccess + ", sHasBindedOnce "
								+ hasBindedOnce + ", isExited " + exited);
			}
		}
		return bound;
	}
	
	/**
	 * Trace events dispatched while unbound; set to null after the first flush, after which such
	 * events are dropped.
	 */
	private static ArrayList<TraceEvent> pendingTasks = new ArrayList<TraceEvent>();
	private static byte[] pendingTasksLock = new byte[0];

	/**
	 * Only ever set to true inside this class, by unbindFromService, and never reset here.
	 */
	private static boolean exited = false;

	public static boolean isExited() {
		return exited;
	}

	public static void setExited(boolean exited) {
		CommonServiceUtil.exited = exited;
	}

	public static void setCheckIpFlag(boolean canUse) {
		if (ensureServiceBound()) {
			try {
				remoteService.setCheckIpFlag(canUse);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * -2 is returned both when unbound and when the remote call throws.
	 */
	public static int getCheckIpFlag() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getCheckIpFlag();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
				e.printStackTrace();
			}
		}
		return -2;
	}

	public static void recordTraffic(TrafficType trafficType) {
		if (ensureServiceBound()) {
			try {
				// The enum ordinal is sent, so reordering TrafficType constants changes the number
				// the service receives.
				remoteService.recordTrafficCount(trafficType.ordinal());
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static void recordTrafficBytes(TrafficType trafficType, long size) {
		if (ensureServiceBound()) {
			try {
				remoteService.recordTrafficBytes(trafficType.ordinal(), size);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	/**
	 * The callback is not queued; while unbound the registration is lost and the caller must
	 * register it again.
	 */
	public static void registerModuleCallback(MessageModule module,
			PushCallbackStub callback) {
		if (ensureServiceBound()) {
			try {
				remoteService.registerListener(module.getModuleKey(), callback);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	/**
	 * Registers a module's push listener with the common service, wrapped in the callback it takes.
	 */
	public static void registerPushListener(MessageModule module, PushCallbackStub.PushListener listener) {
		registerModuleCallback(module, new PushCallbackStub(listener));
	}

	/**
	 * Null when unbound or when the remote call throws.
	 */
	public static String getPushServerId() {
		String str = null;
		if (ensureServiceBound()) {
			try {
				str = remoteService.getPushServerId();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return str;
	}

	public static void unregisterModuleCallback(MessageModule module) {
		if (ensureServiceBound()) {
			try {
				remoteService.unregisterListener(module.getModuleKey());
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	/**
	 * Sync tasks go to the service on the calling thread and async tasks on TaskExecutor; while
	 * unbound the task is queued as async for the next flush.
	 */
	public static void dispatchStatisticsTask(final TraceEvent task) {
		try {
			if (ensureServiceBound()) {
				if (task.isSync()) {
					// A local copy keeps the check and the call on the same reference even if a
					// disconnect clears the field in between.
					ICommonService service = remoteService;
					if (service != null) {
						service.trace(task.recordLine());
					}
				} else {
					TaskExecutor.getInstance().execute(new Runnable() {
						public void run() {
							try {
								// remoteService is re-read on the worker thread, and it may be
								// cleared between the check and the call, which is why a
								// NullPointerException is caught; an empty recorded line is not
								// sent.
								if (remoteService != null && task != null) {
									String line = task.recordLine();
									if (!TextUtils.isEmpty(line)) {
										remoteService.trace(line);
									}
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								ExceptionHandler.getInstance().report(e);
							}
						}
					});
				}
			} else {
				// Forced to async so that a later flush with sync false hands it to the executor.
				task.toggleSyncTrace(false);
				synchronized (pendingTasksLock) {
					if (pendingTasks != null) {
						pendingTasks.add(task);
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Off Wi-Fi the task is marked postponed before dispatch; on Wi-Fi it goes unchanged.
	 */
	public static void postponeStatisticsTask(TraceEvent task) {
		try {
			Context context = KGCommonApplication.getAppContext();
			if (!NetworkUtils.isWifi(context)) {
				task.setPostpone();
			}
			dispatchStatisticsTask(task);
		} catch (Exception e) {
			// Any failure, including from dispatch, is swallowed and the task is lost.
			;
		}
	}

	/**
	 * With sync true every task is marked sync, so it is sent on this thread.
	 */
	public static void flushPendingTasks(boolean sync) {
		// The lock is held for the whole flush; the unbound branch of dispatchStatisticsTask takes
		// it again on the same thread, which Java monitors allow.
		synchronized (pendingTasksLock) {
			try {
				if (pendingTasks != null) {
					// The size is read once, so tasks re-added during the loop are not visited
					// again and the loop always ends.
					int size = pendingTasks.size();

					for (int i = 0; i < size; ++i) {
						TraceEvent task = pendingTasks.get(i);

						if (sync) {
							task.setSyncTrace();
						}
						postponeStatisticsTask(task);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared even when a task throws, so the remaining tasks are dropped and any
				// later flush does nothing.
				pendingTasks = null;
			}
		}
	}

	/**
	 * Unlike dispatchStatisticsTask this returns at once while unbound and queues nothing; with a
	 * known network the service is first asked to send the line directly through sendTraceLine.
	 */
	public static void sendStatisticsTask(final TraceEvent task,
			final Context context) {
		if (!ensureServiceBound()) {
			return;
		}

		try {
			if (NetworkUtils.isNetworkKnown(context)) {
				DebugLog.logDebug("Dev-trace", "isAvalidNetSetting:true");
				// The loop runs at most once and serves as a jump: an async task breaks out to the
				// executor path below, and a sync task returns from inside it.
				do {
					boolean isSync = task.isSync();

					if (!isSync) {
						break;
					}

					// The service first tries to send the line itself; only when that fails is the task
					// dispatched.
					if (!remoteService.sendTraceLine(task.recordLine())) {
						if (!NetworkUtils.isWifi(context)) {
							task.setPostpone();
						}
						dispatchStatisticsTask(task);
					}
					return;

				} while (true);

				// Async tasks try the direct send on a worker thread; any failure there, including
				// a binder cleared in the meantime, is only reported.
				TaskExecutor statisticsThreadPool = TaskExecutor.getInstance();
				statisticsThreadPool.execute(new Runnable() {
					public void run() {
						try {
							if (!remoteService.sendTraceLine(task
									.recordLine())) {
								// Marked sync so the fallback dispatch runs on this worker thread
								// instead of scheduling another executor job.
								task.setSyncTrace();
								if (!NetworkUtils.isWifi(context)) {
									task.setPostpone();
								}
								dispatchStatisticsTask(task);
							}

						} catch (Exception e) {
							ExceptionHandler.getInstance().report(e);
						}
					}

				});
			} else {
				DebugLog.logDebug("Dev-trace", "isAvalidNetSetting:false");
				// Without a known network the task is always postponed, and no direct send is tried.
				dispatchStatisticsTask(task.setPostpone());
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().report(e);
		}
	}

	public static boolean isStatisticsEnabled() {
		boolean flag = false;
		if (ensureServiceBound()) {
			try {
				if (remoteService != null) {
					flag = remoteService.isStatisticsEnabled();
				}
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return flag;
	}

	public static void setOnline(boolean online) {
		if (ensureServiceBound()) {
			try {
				remoteService.setOnlineState(online);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static KGNotification getNotification() {
		return BackgroundServiceUtil.getKGNotification();
	}

	/**
	 * Like the other network lookups below, the local manager answers both when unbound and when
	 * the remote call throws.
	 */
	public static List<NetgateEntity> getNetgateEntities(String oriIp) {
		if (ensureServiceBound()) {
			try {
				return remoteService.getNetgateList(oriIp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return NetgateManager.getInstance().getEntities(oriIp);
	}

	public static boolean setNetgateAvailable(String netgate, boolean avail) {
		if (ensureServiceBound()) {
			try {
				return remoteService.setNetgateAvailable(netgate, avail);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return NetgateManager.getInstance().setAvailable(netgate, avail);
	}

	/**
	 * Mode 0 asks the service to load the plugin and returns false while unbound; any other mode
	 * loads in this process.
	 */
	public static boolean loadDex(String mainClassName, String extraPath,
			boolean forceUpdate, int mode) {
		boolean flag = false;
		if (mode == 0) {
			if (ensureServiceBound()) {
				try {
					flag = remoteService.loadPlugin(mainClassName, extraPath,
							forceUpdate);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			flag = BackgroundServiceUtil.loadDex(mainClassName, extraPath,
					forceUpdate);
		}
		return flag;
	}

	public static boolean isPluginLoaded(net.jaltador.small.PluginApp plugin) {
		if (ensureServiceBound()) {
			try {
				return remoteService.isPluginLoaded(plugin.getPluginName());
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return false;
	}

	public static void createCrash(boolean isNative) {
		BackgroundServiceUtil.mkCrash(isNative);
	}

	public static void setNetgateDelay(long delay) {
		if (ensureServiceBound()) {
			try {
				remoteService.setNetgateDelay(delay);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<String> getDomainAddresses(String domain) {
		if (ensureServiceBound()) {
			try {
				return remoteService.getDomainAddresses(domain);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return DomainManager.getInstance().getAddresses(domain);
	}

	public static boolean setDomainAddressAvailable(String domain, String ip,
			boolean available) {
		if (ensureServiceBound()) {
			try {
				return remoteService.setDomainAvailable(domain, ip, available);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return DomainManager.getInstance().setAvailable(domain, ip, available);
	}

	public static List<String> getNetgateHosts() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getNetgateHosts();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return HostManager.getInstance().getHosts();
	}

	public static boolean setHostAvailable(String host, boolean available) {
		if (ensureServiceBound()) {
			try {
				return remoteService.setHostAvailable(host, available);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return HostManager.getInstance().setAvailable(host, available);
	}

	public static AckUpdateStatEntity getAckUpdateStat() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getAckStat();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static int[] getNetworkQuality(String ip) {
		if (ensureServiceBound()) {
			try {
				return remoteService.getNetworkCodes(ip);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return NetGateClient.getInstance().getNetworkCodes(ip);
	}

	public static boolean switchSdcard(String path, boolean isUser) {
		if (ensureServiceBound()) {
			try {
				return remoteService.switchSdcard(path, isUser);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return false;
	}

	/**
	 * Entities cached while unbound are sent before the new one, in the order CsccCache.poll
	 * returns them, and always with forceSend false.
	 */
	public static void sendCsccEntity(CsccEntity entity, CsccCallback callback,
			boolean forceSend) {
		if (ensureServiceBound()) {
			try {
				do {
					CsccEntity cached = CsccCache.poll();
					if (cached == null) {
						break;
					}
					remoteService.submitCscc(cached, cached.getCallback(), false);
				} while (true);

				remoteService.submitCscc(entity, callback, forceSend);
			} catch (Exception e) {
				ExceptionHandler.getInstance().report(e);
			}
		} else {
			// While unbound the callback argument is not kept; cached entries are later sent with
			// their own getCallback value.
			CsccCache.add(entity);
		}
	}

	public static void reportRetryStatics(RetryStaticsEntity stat) {
		// Nothing is sent, and no bind is started, until KGCommonApplication.initialized is true.
		if (KGCommonApplication.initialized && ensureServiceBound()) { 
			try {
				remoteService.reportRetryStatics(stat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isRetryStaticsSampled() {
		boolean isEnabled = false;
		if (KGCommonApplication.initialized && ensureServiceBound()) {
			try {
				isEnabled = remoteService.isRetryStaticsSampled();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isEnabled;
	}
 
	/**
	 * The record goes to the service when possible and otherwise to RetryManager in this process;
	 * nothing is saved before initialization.
	 */
	public static void saveRetryRecord(String oriDomain, String host,
			int port, int type) {
		if (!KGCommonApplication.initialized) {
			return;
		}

		if (ensureServiceBound()) {
			try {
				remoteService.saveRetryRecord(oriDomain, host, port, type);
				// Returning here keeps a successful remote save from also being written locally.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		RetryManager.getInstance()
				.saveRecord(oriDomain, host, port, type);
	}

	/**
	 * Null before initialization; when unbound or when the remote call throws, RetryManager's
	 * local config is used.
	 */
	public static RetryConfigInfo getRetryConfig(String oriDomain) {
		if (!KGCommonApplication.initialized) {
			return null;
		}

		if (ensureServiceBound()) {
			try {
				return remoteService.getRetryConfig(oriDomain);
			} catch (Exception e) {
				DebugLog.logDebug("CommonServiceUtil",
						"KGCommonService get RetryConfigInfo exception");
				e.printStackTrace();
			}
		}
		return RetryManager.getInstance().getConfig(oriDomain);
	}

	public static boolean isOnline() {
		return BackgroundServiceUtil.isOnline();
	}

	/**
	 * An empty string, not null, is returned when unbound or on failure.
	 */
	public static String getDeviceId() {
		String str = "";
		if (ensureServiceBound()) {
			try {
				str = remoteService.getDeviceId();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return str;
	}

	public static void applySkin(int index) {
		if (ensureServiceBound()) {
			try {
				remoteService.applySkin(index);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static void reportNetQuality(NetQualityEntity entity) {
		if (ensureServiceBound()) {
			try {
				remoteService.reportNetQuality(entity);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void reportVersionCode(int code) {
		if (ensureServiceBound()) {
			try {
				remoteService.setVersionCode(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is sent when action is empty, or when data is empty and formatOnFgp is false.
	 */
	public static void writeLog(String action, String data,
			boolean formatOnFgp, boolean report) {
		if (!TextUtils.isEmpty(action)) {
			if (!TextUtils.isEmpty(data) || formatOnFgp) {
				if (ensureServiceBound()) {
					String callstack;
					if (formatOnFgp) {
						// The exception is never thrown; it only captures the current call stack.
						// For example, data "x" becomes "x" followed by the stack text starting
						// with "java.lang.RuntimeException".
						RuntimeException ex = new RuntimeException();
						callstack = Log.getStackTraceString(ex);
						if (data == null) {
							data = "" + callstack;
						} else {
							data = data + callstack;
						}
					}
					try {
						remoteService.recordImmediately(action, data, report);
					} catch (RemoteException e) {
						ExceptionHandler.getInstance().report(e);
					}
				}
			}
		}
	}

	/**
	 * Like endApm below, this is a no-op while unbound, so a start can be lost while the matching
	 * end is still sent.
	 */
	public static void startApm(String type) {
		if (ensureServiceBound()) {
			try {
				remoteService.startForegroundApm(type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void recordApmIdentification(String type, String identification, String business) {
		if (ensureServiceBound()) {
			try {
				remoteService.recordSessionBusiness(type, identification, business);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void endApm(String type) {
		if (ensureServiceBound()) {
			try {
				remoteService.endForegroundApm(type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True once the last bind connected or its startService failed, until the service
	 * disconnects; see isServiceBound().
	 */
	public static boolean isServiceConnected() {
		return serviceConnected;
	}

	/**
	 * Reads the field only and never starts a bind, unlike ensureServiceBound.
	 */
	public static boolean isServiceBound() {
		return remoteService != null;
	}

	public static String getArtistName(String displayName) {
		if (ensureServiceBound()) {
			try {
				return remoteService.getArtistName(displayName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static String getTrackName(String displayName) {
		if (ensureServiceBound()) {
			try {
				return remoteService.getTrackName(displayName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * While unbound or on failure, a two-element array of empty strings is returned, so callers
	 * can index it without a length check.
	 */
	public static String[] splitArtistAndTitle(String displayName) {
		if (ensureServiceBound()) {
			try {
				return remoteService.splitArtistAndTitle(displayName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return new String[] { "", "" };
	}

	public static boolean isLyricDownloadSuccess() {
		if (ensureServiceBound()) {
			try {
				return remoteService.isLyricDownloadSuccess();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return false;
	}

	public static String getLyricPath() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getLyricPath();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return "";
	}

	public static long getStoredLyricOffset() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getStoredLyricOffset();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return 0L;
	}

	public static void setLyricLoaded(boolean flag) {
		if (ensureServiceBound()) {
			try {
				remoteService.setLyricLoaded(flag);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static void setLyricOffset(long offset) {
		if (ensureServiceBound()) {
			try {
				remoteService.setLyricOffset(offset);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static void setLyricModifying(boolean flag) {
		if (ensureServiceBound()) {
			try {
				remoteService.setLyricModifying(flag);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static void saveLyricOffset() {
		if (ensureServiceBound()) {
			try {
				remoteService.saveLyricOffset();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static boolean isLyricModifying() {
		if (ensureServiceBound()) {
			try {
				return remoteService.isLyricModifying();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return false;
	}

	public static void adjustLyricOffset(long offset) {
		if (ensureServiceBound()) {
			try {
				remoteService.adjustLyricOffset(offset);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static long getLyricOffset() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getLyricOffset();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return 0L;
	}

	public static String getFullScreenArtPath() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getFullScreenArtPath();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return "";
	}

	public static String getAlbumArtPath() {
		if (ensureServiceBound()) {
			try {
				return remoteService.getAlbumArtPath();
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return "";
	}

	/**
	 * Reports true, meaning empty, whenever the service cannot be asked.
	 */
	public static boolean isSpecialFilesEmpty() {
		if (ensureServiceBound()) {
			try {
				return remoteService.isSpecialFilesEmpty();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static int restoreDeletedSongs() {
		if (ensureServiceBound()) {
			try {
				return remoteService.restoreDeletedSongs();
			} catch (RemoteException e) {
				StatsHolder.getInstance().logException(e);
			}
		}
		return 0;
	}

	public static void startScan(boolean isSingleScan, boolean force) {
		if (ensureServiceBound()) {
			try {
				if (remoteService != null) {
					remoteService.setScanFlags(isSingleScan, force);
				}
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}

	public static void markForUpdate(long objectId, String fullpath, String hash) {
		if (ensureServiceBound()) {
			try {
				remoteService.markForUpdate(objectId, fullpath, hash);
			} catch (RemoteException e) {
				StatsHolder.getInstance().logException(e);
			}
		}
	}

	/**
	 * -1 is returned when unbound or when the remote call throws.
	 */
	public static long addMusicFile(KGMusic music, KGFile kgFile) {
		if (ensureServiceBound()) {
			try {
				if (remoteService != null) {
					return remoteService.addMusicFile(music, kgFile);
				}
			} catch (RemoteException e) {
				StatsHolder.getInstance().logException(e);
			}
		}
		return -1;
	}

	public static long addMusicFileWeighted(KGMusic music, KGFile kgFile,
			int weight) {
		if (ensureServiceBound()) {
			try {
				if (remoteService != null) {
					return remoteService.addMusicFileWithWeight(music, kgFile,
							weight);
				}
			} catch (RemoteException e) {
				StatsHolder.getInstance().logException(e);
			}
		}
		return -1;
	}

	/**
	 * Any RemoteException is ignored without logging.
	 */
	public static void notifyScanEnd(boolean isScanSpecialResult, boolean newAdd) {
		if (ensureServiceBound()) {
			try {
				remoteService.notifyScanEnd(isScanSpecialResult, newAdd);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * 0 is returned both when unbound and when the remote call throws.
	 */
	public static int scanFile(String path, boolean hasLengthLimit, boolean isFilter,
			boolean newAdd, boolean isUserAdd) {
		if (ensureServiceBound()) {
			try {
				return remoteService.scanFile(path, hasLengthLimit, isFilter, newAdd,
						isUserAdd);
			} catch (RemoteException e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
		return 0;
	}

	public static long scanSingleFile(String path, boolean force, boolean notice) {
		if (ensureServiceBound()) {
			try {
				return remoteService.scanSingleFile(path, force, notice);
			} catch (RemoteException e) {
				StatsHolder.getInstance().logException(e);
			}
		}
		return 0;
	}

	/**
	 * Catches any Exception, not only RemoteException, and reports it.
	 */
	public static void refreshNetMode() {
		if (ensureServiceBound()) {
			try {
				remoteService.refreshNetMode();
			} catch (Exception e) {
				ExceptionHandler.getInstance().report(e);
			}
		}
	}
}
