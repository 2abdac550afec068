/*
 * Runs as an Android Service that holds shared, app-wide work and serves it to bound clients
 * through the ICommonService binder. onCreate starts traffic accounting, builds the check-IP flag
 * store, registers the login and user-change receivers, and sets up statistics, lyric and avatar
 * handling, the network gate and fee tasks. It then broadcasts that the service exists and creates
 * the song scanner. onDestroy tears most of this down again. ServiceStub forwards each remote call
 * to a singleton manager or to a field set in onCreate; Android runs onCreate before onBind, so
 * those fields are assigned before any client holds the binder.
 */
package com.zaltatro.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.localmusic.LocalMusicManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmStatisticsMgr;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.apm.store.ForegroundApmModel;
import com.zaltatro.common.apm.store.SessionApmModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.dex.DexLoader;
import com.zaltatro.common.entity.CrashLogEntry;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.machinetoken.MachineTokenManager;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.db.MsgDao;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.musicfees.task.FeeTaskManager;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.network.netgate.AckUpdateStatEntity;
import com.zaltatro.common.network.netgate.NetGateClient;
import com.zaltatro.common.network.netgate.NetGateManager;
import com.zaltatro.common.network.netgate.DomainManager;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.netgate.NetgateManager;
import com.zaltatro.common.network.netgate.HostManager;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryRecordStore;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.retrystatics.RetryStaticsManager;
import com.zaltatro.common.network.traffic.TrafficManager;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.push.PushCallbackStub;
import com.zaltatro.common.push.PushManager;
import com.zaltatro.common.push.TagOperationCallback;
import com.zaltatro.common.push.UserLoginWatcher;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.skin.SkinColorHelper;
import com.zaltatro.common.statistics.EasytraceService;
import com.zaltatro.common.statistics.crypto.CsccManager;
import com.zaltatro.common.statistics.cscc.entity.CsccCallback;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.trace.EasytraceSender;
import com.zaltatro.common.statistics.trace.TraceUtils;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.mirrordata.MirrorDataManager;
import com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer;
import com.zaltatro.framework.scan.KGSongScanner;
import com.zaltatro.framework.service.lyricavatar.LyrAndAvatarOperation;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class KGCommonService extends Service {
	/**
	 * Built in onCreate with this service as its context. setCheckIpFlag writes through it and
	 * getCheckIpFlag reads through it, and getCheckIpFlag returns -1 when the read throws and the
	 * AIDL check returns.
	 */
	private CheckIpFlagStore checkIpFlagStore;
	private UserLoginWatcher userLoginWatcher;
	private LyrAndAvatarOperation lyricManager;
	private NetGateClient netGateClient;

	/**
	 * One stub instance, made at construction and returned to every onBind. Its methods read the
	 * outer fields below, so it is only usable once onCreate has filled them.
	 */
	private final IBinder binder = new ServiceStub();
	/**
	 * Registered for three local actions in onCreate and unregistered in onDestroy; it turns
	 * login, logout and SIM changes into one user-info update.
	 */
	private UserChangeReceiver userChangeReceiver;
	/**
	 * Taken from the EasytraceService singleton in onCreate. trace, isStatisticsEnabled and
	 * setOnlineState null-check it, and onDestroy stops its timer.
	 */
	private EasytraceService statisticsManager;
	private CsccManager csccManager;
	/**
	 * 音乐扫描管理
	 */
	private KGSongScanner songScanner;

	@Override
	public void onCreate() {
		DebugLog.logInfo("exit::KGCommonServiceonCreate", "==========begin==========");
		super.onCreate();
		// Traffic accounting is started here, so recordTrafficCount and recordTrafficBytes from
		// clients reach a manager that has already been started.
		TrafficManager.getInstance().start();
		checkIpFlagStore = new CheckIpFlagStore(this);

		userLoginWatcher = new UserLoginWatcher(this);
		// Registration is paired with the unregister-and-null step in onDestroy; the field is only
		// reassigned here.
		userLoginWatcher.register();

		userChangeReceiver = new UserChangeReceiver();

        // All three actions go to the same receiver. Only the logout action also clears the saved
        // session before the user info is reported.
        IntentFilter commonServiceFilter = new IntentFilter();
        commonServiceFilter.addAction("com.zaltatro.android.user_logout");
        commonServiceFilter.addAction("com.zaltatro.android.user_login_success");
		commonServiceFilter.addAction("com.zaltatro.android.action_standrad_sim_status_change");
        // The receiver goes through BroadcastHelper's local registration, so onDestroy must
        // unregister it through the same helper.
        BroadcastHelper.registerLocalReceiver(userChangeReceiver,commonServiceFilter);

		statisticsManager = EasytraceService.getInstance(this);
		lyricManager = new LyrAndAvatarOperation(this);
		// The lyric receivers registered here are unregistered in onDestroy before
		// lyricManager.release runs.
		lyricManager.registerReceivers();

		csccManager = CsccManager.getInstance();

		// Network Gate
		netGateClient = NetGateClient.getInstance();
		// The network gate client and manager are set up before the creation broadcast below.
		// Clients that react to that broadcast therefore find them ready.
		NetGateManager.init();
		// Sent only after the managers above exist, so a listener acting on this action can bind
		// and call into a service that is already set up.
		BroadcastHelper.sendStickyBroadcast2(new Intent("com.zaltatro.android.action.common_service_created"));
		// The fee task manager is restarted on every service creation and stopped in onDestroy.
		FeeTaskManager.getInstance().restart();
		// 扫描器交给后台服务管理
		songScanner = new KGSongScanner(getApplicationContext());
		// LocalMusicManager receivers are static registrations, undone by
		// LocalMusicManager.unregisterReceivers in onDestroy.
		LocalMusicManager.registerReceivers();
	}

	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.logInfo("exit::KGCommonServiceonBind", "==========begin==========");
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int type;
		// The exit action is the only intent that stops the service. The null checks are needed
		// because a START_STICKY restart hands onStartCommand a null intent.
		if (intent != null && intent.getAction() != null && intent.getAction().equals("intent_action_exit_app")) {
			// File services are stopped and the common-service connection is unbound before
			// stopSelf, so nothing stays bound to a service that is shutting down.
			stopFileManagerServices();
			CommonServiceUtil.unbindFromService(KGCommonApplication.getAppContext());
			stopSelf();
			// START_NOT_STICKY keeps the system from recreating the service after a deliberate
			// exit.
			type = Service.START_NOT_STICKY;
		} else {
			// For every other intent, including a null one, START_STICKY asks the system to
			// recreate the service if its process is killed.
			type = Service.START_STICKY;
		}
		return type;
	}

	private void stopFileManagerServices() {
		// Resumes all file service work and then pauses all of it, in that order. Any change to
		// this sequence changes what state the file services are left in.
		FileServiceFacade.resumeAll();
		FileServiceFacade.pauseAll();
	}

	/**
	 * CommonServiceUtil is marked exited before the receivers are unregistered. userLoginWatcher is
	 * nulled after unregistering, so the null check skips it on any later pass. MsgManager is
	 * released here although onCreate never creates it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgManager.release();
		// statisticsManager is assigned unconditionally in onCreate, so it is dereferenced here
		// without a null check.
		statisticsManager.stopTimer();

		// Receivers are unregistered before lyricManager.release so that no broadcast reaches the
		// operation after it has been released.
		lyricManager.unregisterReceivers();
		LocalMusicManager.unregisterReceivers();
		lyricManager.release();

		CommonServiceUtil.setExited(true);

		BroadcastHelper.unregisterLocalReceiver(userChangeReceiver);

		if (userLoginWatcher != null) {
			userLoginWatcher.unregister();
			userLoginWatcher = null;
		}
		FeeTaskManager.getInstance().stop();
		// The scanner is released last, after fee tasks are stopped.
		songScanner.release();
	}

	// 用户改变时的广播
	class UserChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// endsWith is matched against the full action string. Only a logout clears the
			// remembered-password flag and the user session; a login success or SIM change skips
			// straight to the report below.
			if (intent.getAction().endsWith("com.zaltatro.android.user_logout")) {// 成功退出时清理用户信息
				SettingPrefs.getInstance().setLoveRememberPwd(false);
				UserSettings.clearUserSession();
			}

			// The account is read after any clearing above. On logout, the id, token and VIP type
			// sent out are whatever UserSettings holds once the session has been cleared.
			UserToken userAccount = UserSettings.getUserAccountEntity();
			int userId = userAccount.userId;
			String userToken = userAccount.token;
			int vipType = UserSettings.getVipType();
			// Every action that reaches this receiver ends with the same call, so the background
			// side always gets the current user id, VIP type and token.
			BackgroundServiceUtil.onUserInfoChange(userId, vipType, userToken);
		}

	}

	class ServiceStub extends ICommonService.Stub {

		@Override
		public boolean loadPlugin(String className, String dexName, boolean newDex) throws RemoteException {
			// result stays true when the class is already loadable. For example, a className
			// already on the classpath returns true and DexLoader is never called.
			boolean result = true;
			try {
				Class.forName(className);// 如果已加载，则跳过
			} catch (Exception e) {
				try {
					// Only reached when Class.forName throws. The named dex is loaded through
					// DexLoader, and newDex is passed through unchanged.
					result = DexLoader.getInstance(getApplicationContext()).loadPlugin(dexName, newDex);
				} catch (Exception e1) {
					AidlExceptions.throwIfAidlError(e1);
					// If loading throws and the AIDL check returns, the caller gets false.
					result = false;
				}
			}
			return result;
		}

		@Override
		public void setCheckIpFlag(boolean can) throws RemoteException {
			try {
				checkIpFlagStore.writeFlag(can);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public int getCheckIpFlag() throws RemoteException {
			int flag;
			try {
				flag = checkIpFlagStore.readFlag();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				// -1 is the failure value a caller sees when reading the stored flag throws.
				flag = -1;
			}
			return flag;
		}

		@Override
		public void recordTrafficCount(int trafficType) throws RemoteException {
			try {
				// trafficType is an ordinal of TrafficType. For example, with n constants, values
				// 0 to n-1 map to a type and -1 or n are ignored with no error.
				TrafficType[] values = TrafficType.values();
				// 越界的类型直接忽略
				if (trafficType >= 0 && trafficType < values.length) {
					// A count call begins a traffic record for that type. recordTrafficBytes ends
					// it with the byte total, so clients pair the two calls with the same ordinal.
					TrafficManager.getInstance().beginTraffic(values[trafficType]);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void recordTrafficBytes(int trafficType, long contentBytes) throws RemoteException {
			try {
				TrafficType[] values = TrafficType.values();
				if (trafficType >= 0 && trafficType < values.length) {
					// Uses the same ordinal mapping and range check as recordTrafficCount, so an
					// out-of-range type is ignored here as well.
					TrafficManager.getInstance().endTraffic(values[trafficType], contentBytes);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void registerListener(String module, PushCallbackStub listener) throws RemoteException {
			try {
				// module keys the listener in PushManager; unregisterListener removes it by the
				// same module string.
				PushManager.getInstance().registerListener(module, listener);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void unregisterListener(String module) throws RemoteException {
			try {
				PushManager.getInstance().unregisterListener(module);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void schedulePull(int count, boolean isSuccess, long time) throws RemoteException {
			try {
				PushManager.getInstance().schedulePull(count, isSuccess, time);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public int getPushConnectionState() throws RemoteException {
			// The connection state defaults to 0, both before the call and when it throws.
			int ret = 0;
			try {
				ret = PushManager.getInstance().getConnectionState();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = 0;
			}
			return ret;
		}

		@Override
		public int getPushPullState() throws RemoteException {
			// The pull state defaults to 1, unlike the connection state, and 1 is also returned on
			// failure.
			int ret = 1;
			try {
				ret = PushManager.getInstance().getPullState();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = 1;
			}
			return ret;
		}

		@Override
		public void addPushTags(String tag, TagOperationCallback callback) throws RemoteException {
			try {
				PushManager.getInstance().addTags(tag, callback);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void removePushTags(String tag, TagOperationCallback callback) throws RemoteException {
			try {
				PushManager.getInstance().removeTags(tag, callback);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setPushTags(String data, TagOperationCallback callback) throws RemoteException {
			try {
				PushManager.getInstance().setTags(data, callback);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void clearPushTags(String data, TagOperationCallback callback) throws RemoteException {
			try {
				PushManager.getInstance().clearTags(data, callback);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public String getPushServerId() throws RemoteException {
			String ret = null;
			try {
				ret = PushManager.getInstance().getServerId();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = null;
			}
			return ret;
		}

		@Override
		public void setKtvPullInterval(int t) throws RemoteException {
			try {
				PushManager.getInstance().setKtvPullInterval(t);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

		}

		@Override
		public void releaseCache() throws RemoteException {
			try {
				DebugLog.logError("exit", "background service release");
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void restartCache() throws RemoteException {
			try {
				DebugLog.logError("exit", "background service restart");
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean sendTraceLine(String line) throws RemoteException {
			boolean ret = false;
			try {
				// A new sender is created for every line. The result is false when sendString
				// reports failure or when sending throws.
				EasytraceSender sender = new EasytraceSender();
				ret = sender.sendString(line);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = false;
			}
			return ret;
		}

		@Override
		public List<NetgateEntity> getNetgateList(String oriUrl) throws RemoteException {
			// The netgate, domain and host calls below have no try/catch, so exceptions from those
			// managers reach the binder layer uncaught.
			return NetgateManager.getInstance().getEntities(oriUrl);
		}

		@Override
		public boolean setNetgateAvailable(String address, boolean isOnline) throws RemoteException {
			return NetgateManager.getInstance().setAvailable(address, isOnline);
		}

		@Override
		public boolean isPluginLoaded(String pluginName) throws RemoteException {
			// Returns whatever Small.loadPlugin reports for the PluginApp built from pluginName.
			return net.jaltador.small.Small.loadPlugin(net.jaltador.small.PluginApp.fromPluginName(pluginName));
		}

		@Override
		public void setNetgateDelay(long delay) throws RemoteException {
			// netGateClient is taken from NetGateClient.getInstance in onCreate. Calls made while
			// it is null do nothing, and the getters below return null.
			if (netGateClient != null) {
				netGateClient.setDelay(delay);
			}
		}

		@Override
		public List<String> getDomainAddresses(String domain) throws RemoteException {
			return DomainManager.getInstance().getAddresses(domain);
		}

		@Override
		public boolean setDomainAvailable(String domain, String ip, boolean isAvailable) throws RemoteException {
			return DomainManager.getInstance().setAvailable(domain, ip, isAvailable);
		}

		@Override
		public List<String> getNetgateHosts() throws RemoteException {
			return HostManager.getInstance().getHosts();
		}

		@Override
		public boolean setHostAvailable(String address, boolean isAvailable) throws RemoteException {
			return HostManager.getInstance().setAvailable(address, isAvailable);
		}

		@Override
		public AckUpdateStatEntity getAckStat() throws RemoteException {
			return netGateClient != null ? netGateClient.getAckUpdateStat() : null;
		}

		@Override
		public int[] getNetworkCodes(String ip) throws RemoteException {
			return netGateClient != null ? netGateClient.getNetworkCodes(ip) : null;
		}

		@Override
		public boolean switchSdcard(String path, boolean isUser) throws RemoteException {
			// Goes through SdcardManager's support manager. isUser is passed through to tell a
			// user-chosen switch from another kind.
			return SdcardManager.getInstance().getSupportSdcardMgr().switchSdcard(path, isUser);
		}

		@Override
		public void reportRetryStatics(RetryStaticsEntity entity) throws RemoteException {
			try {
				RetryStaticsManager.getInstance().addEntry(entity);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean isRetryStaticsSampled() throws RemoteException {
			try {
				// Returns the manager's sampling decision, or false when it throws and the AIDL
				// check returns.
				return RetryStaticsManager.isSampledToday();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void saveRetryRecord(String oriUrl, String url, int retryType, int connState) throws RemoteException {
			try {
				RetryRecordStore.getInstance().saveRetryRecord(oriUrl, url, retryType, connState);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public RetryConfigInfo getRetryConfig(String url) throws RemoteException {
			RetryConfigInfo result = null;
			try {
				result = RetryRecordStore.getInstance().getRetryConfig(url);
			} catch (Exception e) {
				// Logs before the AIDL check, so the debug line appears even when that check
				// rethrows. result stays null on failure.
				DebugLog.logDebug("KGCommonService", "KGCommonService RetryConfigInfo AidlException");
				AidlExceptions.throwIfAidlError(e);
			}
			return result;
		}

		@Override
		public void registerTransfer(ISuppDataTransfer transfer) throws RemoteException {
			try {
				MirrorDataManager.registerTransfer(transfer);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public String getDeviceId() throws RemoteException {
			// Reads the device id through TraceUtils with the application context, not the service
			// context.
			return TraceUtils.getDeviceId(KGCommonApplication.getAppContext());
		}

		@Override
		public void applySkin(int selectedIndex) throws RemoteException {
			SkinColorHelper.applySkin(selectedIndex);
		}

		@Override
		public void recordApmTime(ApmDataEnum apmEnum, long time, int type) throws RemoteException {
			// -2 表示取当前时间
			if (-2l == time) {
				time = SystemClock.elapsedRealtime();
			}
			// type picks the action. Types 8, 9, 10, 11, 12, 15 and 16 ignore time. Any unlisted
			// type, such as 0, 6 or 7, falls to dumpBeans.
			if (type == 1) {
				ApmStatisticsMgr.getInstance().start(apmEnum, time);
			} else if (type == 2) {
				ApmStatisticsMgr.getInstance().end(apmEnum, time);
			} else if (type == 3) {
				ApmStatisticsMgr.getInstance().startRequest(apmEnum, time);
			} else if (type == 4) {
				ApmStatisticsMgr.getInstance().endRequest(apmEnum, time);
			} else if (type == 5) {
				ApmStatisticsMgr.getInstance().endLoadViews(apmEnum, time);
			} else if (type == 8) {
				ApmStatisticsMgr.getInstance().checkStaticOverAndSend(apmEnum);
			} else if (type == 9) {
				ApmStatisticsMgr.getInstance().removeBean(apmEnum);
			} else if (type == 10) {
				ApmStatisticsMgr.getInstance().setSuccessed(apmEnum, true);
			} else if (type == 11) {
				ApmStatisticsMgr.getInstance().setSuccessed(apmEnum, false);
			} else if (type == 12) {
				ApmStatisticsMgr.getInstance().disableDelay(apmEnum);
			} else if (type == 13) {
				ApmStatisticsMgr.getInstance().startLoadViews(apmEnum, time);
			} else if (type == 14) {
				ApmStatisticsMgr.getInstance().endViews(apmEnum, time);
			} else if (type == 15) {
				ApmStatisticsMgr.getInstance().setReTry(apmEnum, true);
			} else if (type == 16) {
				ApmStatisticsMgr.getInstance().setReTry(apmEnum, false);
			} else {
				// Reached by every type not matched above, so an unknown code dumps the beans
				// instead of failing.
				ApmStatisticsMgr.getInstance().dumpBeans();
			}
		}

		@Override
		public void recordApmStrings(ApmDataEnum apmEnum, String key, String value) throws RemoteException {
			try {
				ApmStatisticsMgr.getInstance().addKeyValue(apmEnum, key, value);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void recordApmBundle(ApmDataEnum apmEnum, Bundle bundle) throws RemoteException {
			try {
				ApmStatisticsMgr.getInstance().putExternalParams(apmEnum, bundle);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public long getApmValue(ApmDataEnum apmEnum) throws RemoteException {
			// -2 is both the starting value and the failure value, so a caller cannot tell a
			// failed read from an elapsed value the manager reports as -2.
			long ret = -2;
			try {
				ret = ApmStatisticsMgr.getInstance().getElapsed(apmEnum);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = -2;
			}
			return ret;
		}

		@Override
		public boolean hasApmStarted(ApmDataEnum dataEnum) throws RemoteException {
			boolean ret = false;
			try {
				ret = ApmStatisticsMgr.getInstance().hasStarted(dataEnum);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = false;
			}
			return ret;
		}

		@Override
		public boolean hasApmRequested(ApmDataEnum dataEnum) throws RemoteException {
			boolean ret = false;
			try {
				ret = ApmStatisticsMgr.getInstance().hasRequested(dataEnum);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				ret = false;
			}
			return ret;
		}

		@Override
		public void recordKeyValue(String key, String value) throws RemoteException {
			try {
				ApmStatisticsMgr.getInstance().putExternalParam(key, value);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void sendApmPerformance(int type, boolean flag) throws RemoteException {
			try {
				ApmStatisticsMgr.getInstance().sendPerformance(type, flag);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void reportNetQuality(NetQualityEntity quality) throws RemoteException {
			try {
				ApmStatisticsMgr.getInstance().sendNetQuality(quality);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void recordApmEvent(int absType, long beginTime, int funType, ApmDataEnum event, int param) throws RemoteException {
			try {
				AvatarFullScreenApm.getInstance().endData(absType, beginTime, funType, event, param);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void recordApmPair(int absType, String key, String value) throws RemoteException {
			try {
				AvatarFullScreenApm.getInstance().addKeyValue(absType, key, value);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void submitCscc(CsccEntity entity, CsccCallback callback, boolean needEncryption) throws RemoteException {
			// The callback is attached to the entity before submission so the manager can reach it
			// through the entity. This method has no try/catch.
			entity.setCallback(callback);
			csccManager.submitCscc(entity, needEncryption);

		}

		@Override
		public void setVersionCode(int versionCode) throws RemoteException {
			// Stores the version in a static field on CrashLogEntry, so it holds for the whole
			// process rather than for this service instance.
			CrashLogEntry.oldVersion = versionCode;
		}

		@Override
		public void registerMsgCallback(String tag, MsgCallback callBack) throws RemoteException {
			try {
				DebugLog.logError("BLUE", "registerPushCallback in KGCommonService");
				MsgManager.getInstance().registerTagListener(tag, callBack);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void unregisterMsgCallback(String tag, MsgCallback callBack) throws RemoteException {
			try {
				MsgManager.getInstance().unregisterTagListener(tag, callBack);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public MsgListEntity getMsgListPaged(int userId, String tag, long offset, int limit, boolean byNet) throws RemoteException {
			MsgListEntity entity = null;
			try {
				// The stub takes userId first, but the manager takes tag first, so the arguments
				// are swapped here.
				entity = MsgManager.getInstance().loadMsgPage(tag, userId, offset, limit, byNet);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				entity = null;
			}
			return entity;
		}

		@Override
		public MsgListEntity getMsgList(int userId, String tag) throws RemoteException {
			MsgListEntity entity = null;
			try {
				entity = MsgManager.getInstance().getTagMsgs(userId, tag);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				entity = null;
			}
			return entity;
		}

		@Override
		public boolean markMsgRead(int userId, String tag, long msgId) throws RemoteException {
			boolean result;
			try {
				// Both trailing flags are always true from this entry point.
				result = MsgManager.getInstance().markMsgRead(userId, tag, msgId, true, true);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public boolean syncMsgs(int userId) throws RemoteException {
			boolean result;
			try {
				// The second argument to syncMsgs is always true from this entry point.
				result = MsgManager.getInstance().syncMsgs(userId, true);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public int getUnreadTotal(int userId, String[] tag, boolean bPerfectMatch, boolean byUserid) throws RemoteException {
			int count;
			try {
				count = MsgManager.getInstance().getUnreadTotal(userId, tag, bPerfectMatch, byUserid);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				// An unread total of 0 is also what a caller sees on failure.
				count = 0;
			}
			return count;
		}

		@Override
		public List<MsgEntity> getMsgs(int userId) throws RemoteException {
			try {
				// Each pair holds a message and its unread count, and fromUnreadPair folds the two
				// into one MsgEntity.
				List<Pair<MsgEntity, Integer>> list = MsgManager.getInstance().getMsgList(userId);
				if (list != null) {
					List<MsgEntity> entities = new ArrayList<MsgEntity>();
					MsgEntity entity;
					for (Pair<MsgEntity, Integer> pair : list) {
						// pair.second is unboxed, so a null count throws. That exception is caught
						// below, and the method returns null if the AIDL check returns.
						entity = MsgEntity.fromUnreadPair(pair.first, pair.second.intValue());
						entities.add(entity);
					}
					return entities;
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			// null is returned both when the manager has no list and when building the result
			// throws.
			return null;
		}

		@Override
		public void sendGroupMessage(int userId, int groupId, String message, long replyId, int[] extras) throws RemoteException {
			try {
				// extras must hold at least three ints, and each flag is true only when its
				// element is exactly 1. For example, {1, 0, 2} gives true, false, false; a shorter
				// array throws and is caught.
				MsgManager.getInstance().sendGroupMsg(userId, groupId, message, replyId, extras[0] == 1, extras[1] == 1, extras[2] == 1);
				return;
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}

		}

		@Override
		public void sendMessage(int userId, int friendId, String message, boolean byUserId, long msgId) throws RemoteException {
			try {
				// byUserId and msgId are passed through unchanged to the private-message send.
				MsgManager.getInstance().sendPrivateMsg(userId, friendId, message, byUserId, msgId);
				return;
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void trace(String content) throws RemoteException {
			try {
				if (statisticsManager != null) {
					statisticsManager.trace(content);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean isStatisticsEnabled() throws RemoteException {
			try {
				if (statisticsManager != null) {
					// When the manager is null, or it throws and the AIDL check returns,
					// statistics are reported as enabled.
					return statisticsManager.isEnabled();
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return true;
		}

		@Override
		public void setOnlineState(boolean enabled) throws RemoteException {
			// Only enabled=true does anything: it wakes the writer. false is ignored.
			if (enabled && statisticsManager != null) {
				statisticsManager.wakeWriter();
			}
		}

		@Override
		public void refreshNetMode() throws RemoteException {
			// Off the foreground, the call is only logged and the offline mode is still
			// refreshed.
			if (!KGCommonApplication.isForeground()) {
				DebugLog.logDebug("KGCommonService", "refreshNetwork called off the foreground");
			}
			NetModeMonitor.getInstance().setOffline(NetworkUtils.isOfflineMode(KGCommonApplication.getAppContext()));
		}

		@Override
		public boolean markMsgDeleted(int userId, String tag, long msgId) throws RemoteException {
			boolean result;
			try {
				// These three calls go straight to MsgDao rather than through MsgManager.
				result = MsgDao.markDeleted(userId, tag, msgId);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public boolean markMsgDone(int userId, String tag, long msgId) throws RemoteException {
			boolean result;
			try {
				result = MsgDao.markMsgDone(userId, tag, msgId);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public boolean markTagDeleted(int userId, String tag) throws RemoteException {
			boolean result;
			try {
				result = MsgDao.markTagDeleted(userId, tag);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public void saveMsg(MsgEntity msg) throws RemoteException {
			try {
				MsgManager.getInstance().saveMsg(msg);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}


		@Override
		public boolean hasTagMsg(String tag, int msgCount, boolean needScroll) throws RemoteException {
			boolean result;
			try {
				result = MsgManager.getInstance().hasTagMsg(tag, msgCount, needScroll);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public long getMsgCountAfter(String tag, long msgId) throws RemoteException {
			long count;
			try {
				count = MsgManager.getInstance().getMsgCountSince(tag, msgId);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				count = 0;
			}
			return count;
		}

		@Override
		public long getTagLastMsgId(String tag) throws RemoteException {
			long lastId;
			try {
				// The user id is not a parameter; the current user from UserSettings is used, and
				// 0 is returned on failure.
				lastId = MsgDao.queryMaxMsgId(tag, UserSettings.getCurrentUserId());
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				lastId = 0;
			}
			return lastId;
		}

		@Override
		public int getCount() throws RemoteException {
			return 0;
		}

		@Override
		public void cancelMsgSync() throws RemoteException {
			try {
				// These sync and friend calls only print the stack trace, so no exception is
				// passed to the AIDL check or back to the caller.
				MsgManager.getInstance().cancelSync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void scheduleMsgSync(long delay) throws RemoteException {
			try {
				MsgManager.getInstance().scheduleSync(delay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void startMsgSync() throws RemoteException {
			try {
				MsgManager.getInstance().startSync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void scheduleMsgRefresh(long delay) throws RemoteException {
			try {
				MsgManager.getInstance().scheduleRefresh(delay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public List<FriendEntity> getFriends(int userId) throws RemoteException {
			List<FriendEntity> list = null;
			try {
				list = MsgManager.getInstance().getFriendList(userId);
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			// null means either the manager returned none or the call threw.
			return list;
		}
		
		@Override
		public boolean canShowMsgSince(int userId, long msgId, int type) throws RemoteException {
			boolean result;
			try {
				result = MsgManager.getInstance().canShowMsgSince(userId, msgId, type);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				result = false;
			}
			return result;
		}

		@Override
		public String getArtistName(String displayName) throws RemoteException {
			// These read index 0 and index 1 of the split array, so splitArtistAndTitle must return at least
			// two elements. Nothing here is caught.
			return ArtistMatcher.getInstance(KGCommonService.this.getApplication()).splitArtistAndTitle(displayName)[0];
		}

		@Override
		public String getTrackName(String displayName) throws RemoteException {
			// Element 1 of the split is taken as the track name, matching element 0 taken as the
			// artist above.
			return ArtistMatcher.getInstance(KGCommonService.this.getApplication()).splitArtistAndTitle(displayName)[1];
		}

		@Override
		public String[] splitArtistAndTitle(String displayName) throws RemoteException {
			// Returns the whole split array, built with the application context.
			return ArtistMatcher.getInstance(KGCommonService.this.getApplication()).splitArtistAndTitle(displayName);
		}

		@Override
		public String getMachineToken() throws RemoteException {
			String token = null;
			try {
				token = MachineTokenManager.getInstance().getToken();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				token = null;
			}
			return token;
		}

		@Override
		public void recordImmediately(String fileName, String record, boolean backup) throws RemoteException {
			try {
				// The third argument to record is always false from this entry point; backup is
				// passed through.
				DeleteMessageProvider.getInstance().record(fileName, record, false, backup);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public String getAlbumArtPath() throws RemoteException {
			try {
				// The lyric getters fall back to "", false or 0 when lyricManager is null or when
				// the call throws and the AIDL check returns.
				return lyricManager != null ? lyricManager.getAlbumArtPath() : "";
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public boolean isLyricDownloadSuccess() throws RemoteException {
			try {
				return lyricManager != null ? lyricManager.isLyricDownloadSuccess() : false;
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public String getLyricPath() throws RemoteException {
			try {
				return lyricManager != null ? lyricManager.getLyricPath() : "";
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public long getStoredLyricOffset() throws RemoteException {
			try {
				return lyricManager != null ? lyricManager.getStoredLyricOffset() : 0;
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public void setLyricLoaded(boolean isLoaded) throws RemoteException {
			try {
				// The lyric setters are skipped without error when lyricManager is null.
				if (lyricManager != null)
					lyricManager.setLyricLoaded(isLoaded);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean isLyricLoaded() throws RemoteException {
			try {
				if (lyricManager != null)
					return lyricManager.isLyricLoaded();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void setLyricDownloadSuccess(boolean isSuccess) throws RemoteException {
			try {
				if (lyricManager != null){
					lyricManager.setLyricDownloadSuccess(isSuccess);
				}
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public String getFullScreenArtPath() throws RemoteException {
			try {
				return lyricManager != null ? lyricManager.getFullScreenArtPath() : "";
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return "";
		}

		@Override
		public void setLyricOffset(long offset) throws RemoteException {
			try {
				if (lyricManager != null)
					lyricManager.setLyricOffset(offset);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void setLyricModifying(boolean isModifying) throws RemoteException {
			try {
				if (lyricManager != null)
					lyricManager.setLyricModifying(isModifying);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void saveLyricOffset() throws RemoteException {
			try {
				if (lyricManager != null)
					lyricManager.saveLyricOffset();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean isLyricModifying() throws RemoteException {
			try {
				if (lyricManager != null)
					return lyricManager.isLyricModifying();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return false;
		}

		@Override
		public void adjustLyricOffset(long offset) throws RemoteException {
			try {
				if (lyricManager != null)
					lyricManager.adjustLyricOffset(offset);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public long getLyricOffset() throws RemoteException {
			try {
				if (lyricManager != null)
					return lyricManager.getLyricOffset();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			return 0;
		}

		@Override
		public SpecialFileInfo[] getSpecialFiles() throws RemoteException {
			SpecialFileInfo[] files = null;
			try {
				// songScanner has no null check. A failure here is handled by the catch, which
				// returns null.
				files = songScanner.getSpecialFiles();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				files = null;
			}
			return files;
		}

		@Override
		public void clearSpecialFiles() throws RemoteException {
			try {
				songScanner.clearSpecialFiles();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public boolean isSpecialFilesEmpty() throws RemoteException {
			boolean empty = false;
			try {
				// Returns false on failure, the same value as "not empty".
				empty = songScanner.isSpecialFilesEmpty();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				empty = false;
			}
			return empty;
		}

		@Override
		public int restoreDeletedSongs() throws RemoteException {
			int code = 0;
			try {
				// The scanner is given the application context to restore deleted songs, and it
				// returns 0 on failure.
				code = songScanner.restoreDeletedSongs(getApplicationContext());
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				code = 0;
			}
			return code;
		}

		@Override
		public void setScanFlags(boolean isScanSpecialResult, boolean addNewMark) throws RemoteException {
			try {
				// Pending songs are always flushed first, using addNewMark. The special-file list
				// is then cleared only when isScanSpecialResult is false; for example, (false,
				// true) flushes with new marks and then clears.
				songScanner.flushPendingSongs(addNewMark);
				if (!isScanSpecialResult)
					songScanner.clearSpecialFiles();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void markForUpdate(long id, String path, String md5) throws RemoteException {
			try {
				songScanner.markForUpdate(id, path, md5);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public long addMusicFile(KGMusic music, KGFile mfile) throws RemoteException {
			long id = 0;
			try {
				// The scanner takes the file before the music entity, the reverse of this method's
				// parameter order. Both add methods return 0 on failure.
				id = songScanner.addLocalMusicFromFile(mfile, music);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				id = 0;
			}
			return id;
		}

		@Override
		public long addMusicFileWithWeight(KGMusic music, KGFile mfile, int weight) throws RemoteException {
			long id = 0;
			try {
				// Same as addMusicFile, with the weight passed through as a third argument.
				id = songScanner.addLocalMusicFromFile(mfile, music, weight);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				id = 0;
			}
			return id;
		}

		@Override
		public void notifyScanEnd(boolean isScanSpecialResult, boolean newAdd) throws RemoteException {
			try {
				songScanner.notifyScanEnd(isScanSpecialResult, newAdd);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
			
		}
		
		@Override
		public int scanFile(String path, boolean hasLengthLimit, boolean isFilter, boolean newAdd, boolean isUserAdd) throws RemoteException {
			// scanFile has no try/catch, so scanner exceptions reach the binder layer. This
			// differs from the other scan calls here.
			return songScanner.scanFile(path, hasLengthLimit, isFilter, newAdd, isUserAdd);
		}


		@Override
		public void scanFromPcList() throws RemoteException {
			try {
				songScanner.scanFromPcList();
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}

		@Override
		public void scanPath(String ccPath) throws RemoteException {
			try {
				songScanner.scanPath(ccPath);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
			}
		}
		
		@Override
		public long scanSingleFile(String filePath, boolean hasLengthLimit, boolean newAdd) throws RemoteException {
			long id = 0;
			try {
				// The application context is passed to the single-file scan; 0 is returned on
				// failure.
				id = songScanner.scanSingleFile(getApplicationContext(), filePath, hasLengthLimit, newAdd);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				id = 0;
			}
			return id;
		}
		
		@Override
		public int scanFileWithName(String filePath, String songName) throws RemoteException {
			int code = 0;
			try {
				code = songScanner.scanFileWithName(filePath, songName);
			} catch (Exception e) {
				AidlExceptions.throwIfAidlError(e);
				code = 0;
			}
			return code;
		}

		@Override
		public void recordUrgentImmediately(String fileName, String record, boolean backup) throws RemoteException {
		}
		
		@Override
		public void startForegroundApm(String timeEvent) throws RemoteException {
			// The foreground and session APM calls below forward directly to their singletons with
			// no try/catch.
			ForegroundApmModel.getForegroundInstance().start(timeEvent);
		}

		@Override
		public String startApmSession(String type) throws RemoteException {
			return SessionApmModel.getInstance().startSession(type);
		}

		@Override
		public void recordSessionIdentification(String type, String key) throws RemoteException {
			SessionApmModel.getInstance().recordIdentification(type, key);
		}

		@Override
		public void recordSessionBusiness(String type, String key, String business) throws RemoteException {
			// Business data uses the three-argument recordIdentification overload on the same
			// session model.
			SessionApmModel.getInstance().recordIdentification(type, key, business);
		}

		@Override
		public void endApmSession(String type) throws RemoteException {
			SessionApmModel.getInstance().endSession(type);
		}

		@Override
		public String startApmSessionSampled(String type, int limit) throws RemoteException {
			// limit is passed to the session model's sampled start, which returns the session
			// string given back to the caller.
			return SessionApmModel.getInstance().startSessionSampled(type, limit);
		}

		@Override
		public void endSessionIdentification(String type, String key) throws RemoteException {
			SessionApmModel.getInstance().endSessionIdentification(type, key);
		}

		@Override
		public void recordForegroundIdentification(String type, String key) throws RemoteException {
			ForegroundApmModel.getForegroundInstance().recordIdentification(type, key);
		}

		@Override
		public void recordForegroundBusiness(String type, String key, String business) throws RemoteException {
			ForegroundApmModel.getForegroundInstance().recordIdentification(type, key, business);
		}

		@Override
		public void endForegroundApm(String type) throws RemoteException {
			ForegroundApmModel.getForegroundInstance().end(type);
		}

		@Override
		public void startForegroundApmSampled(String type, int limit) throws RemoteException {
			// limit is passed to the foreground model's sampled start, and nothing is returned.
			ForegroundApmModel.getForegroundInstance().startSampled(type, limit);
		}

		@Override
		public void endForegroundIdentification(String type, String key) throws RemoteException {
			ForegroundApmModel.getForegroundInstance().endIdentification(type, key);
		}
	}

}
