/*
 * Keeps one process-wide binding to KGMessageService and publishes its binder proxy in the static
 * messageService field. bindToMessageService binds and starts the service. MessageConnection
 * stores the proxy when the binding arrives and clears it when the link drops.
 * unbindFromMessageService, or onExitApp, releases the binding and forgets the connection object.
 * Listeners in the listeners list hear of each connect and disconnect. Binding, connecting and
 * unbinding all run under the shared lock monitor, and callers must test messageService for null,
 * since it stays null until the system delivers onServiceConnected.
 */
package com.zaltatro.common.service.relay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.KGMessageService;
import com.zaltatro.common.service.MessageServiceApi;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ComponentUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class ServiceExitHelper {

	/**
	 * 服务是否已连接
	 */
	static boolean connected = false;

	/**
	 * Created once by bindToMessageService and reused until unbindFromMessageService sets it back
	 * to null.
	 */
	private static MessageConnection connection = null;
	/**
	 * Monitor taken by setMessageService, onServiceConnected, bindToMessageService and
	 * unbindFromMessageService.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Null until a connection is delivered, and again after a disconnect or unbind, so every
	 * reader must check it first.
	 */
	public static volatile MessageServiceApi messageService;

	private static Object syncObject = new Object();
	private static boolean initialized = false;
	private static ArrayList<ConnectionListener> listeners = new ArrayList();

	/**
	 * Last result of bindServiceByClass, reset to false only by a successful unbind.
	 */
	private static boolean bound = false;

	private static boolean exited = false;

	/**
	 * Counts disconnects across the whole process and is only ever incremented.
	 */
	private static int disconnectCount = 0;

	/**
	 * Keeps the first proxy: a non-null messageService is left in place, so a second connection
	 * cannot replace it.
	 */
	private static boolean setMessageService(MessageServiceApi messageService) {
		synchronized (lock) {
			if (ServiceExitHelper.messageService == null) {
				ServiceExitHelper.messageService = messageService;
				initialized = true;
			}
			return true;
		}
	}

	/**
	 * Receives the system's bind callbacks for the single shared connection object.
	 */
	private static class MessageConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				DebugLog.logInfo("exit::MessageUtil::onServiceConnected "
						+ KGCommonApplication.isForeground(), "======begin "
						+ messageService + " ======");

				try {
					// The foreground process stores the proxy only if none is set and then runs
					// push setup and login on it. The support process stores it unconditionally
					// and skips those calls.
					if (KGCommonApplication.isForeground()){
						setMessageService(MessageServiceApi.MessageServiceApiStub.asInterface(service));
						if (messageService != null) {
							messageService.initPush();
							messageService.onLoginSuccess();
						}
					} else if (KGCommonApplication.isSupportProcess()){
					    initForeService(service);
					}
					// Listeners get true only when a proxy ended up stored. If initPush or
					// onLoginSuccess throws RemoteException, the listeners are skipped, yet
					// connected is still set below.
					synchronized (listeners) {
						if (null != listeners) {
							for (ConnectionListener listener : listeners) {
								if (null != listener) {
									listener.onConnected(messageService != null);
								}
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				connected = true;
				DebugLog.logInfo("exit::MessageUtil::onServiceConnected",
						"======end " + messageService + " ======");

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("test", "common service onServiceDisconnected-->");
			DebugLog
					.logInfo("exit::MessageUtil::onServiceDisconnected",
							"====== sIMessageService = null ==== " + name
									+ "; isForeProcess "
									+ KGCommonApplication.isForeground());
			// Readers of messageService must expect it to turn null here at any time.
			messageService = null;
			connected = false;
			synchronized (listeners) {
				if (null != listeners) {
					for (ConnectionListener listener : listeners) {
						if (null != listener) {
							listener.onDisconnected();
						}
					}
				}
			}
			disconnectCount += 1;
			// Only the first four disconnects send the stop action: disconnect 4 gives count 4 < 5
			// and sends it, while disconnect 5 gives 5 and does not.
			if (disconnectCount < 5 && AppInfoUtils.isServiceRunning(
					KGCommonApplication.getAppContext(), KGMessageService.class.getName())) {
				Intent intentStop = new Intent("intent_action_stop_services");
				intentStop.setClass(KGCommonApplication.getAppContext(), KGMessageService.class);
				KGCommonApplication.getAppContext().startService(intentStop);
			}

		}
	}

	/**
	 * Overwrites any stored proxy and marks initialized even when asInterface returns null; that
	 * case is only logged.
	 */
	private static void initForeService(IBinder service)
			throws RemoteException {
		messageService = MessageServiceApi.MessageServiceApiStub.asInterface(service);
		if (messageService == null) {
			DebugLog
					.logError("exit::MessageUtil::",
							"initForeService failed sIMessageService is null");
		}
		initialized = true;

	}

	/**
	 * Binds only while no proxy is stored. The result is the last recorded bind outcome, so a call
	 * made while a proxy already exists returns whatever the earlier bind reported.
	 */
	public static boolean bindToMessageService(Context context) {
		synchronized (lock) {
			if (messageService == null) {
				if (connection == null) {
					connection = new MessageConnection();
				}
				bound = ComponentUtils.bindServiceByClass(context, KGMessageService.class, connection, 0);
				try {
					// Starting the service as well as binding it means it keeps running after the
					// binding goes away; a start failure is only printed.
					context.startService(new Intent(context, KGMessageService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bound;
	}

	/**
	 * When no connection object exists, only the exited flag changes. Otherwise the proxy and
	 * connection are cleared even if unbindService throws, so the next bind builds a fresh
	 * connection.
	 */
	public static void unbindFromMessageService(Context contextWrapper) {
		Log.i("exit", "unbindFromMessageService");
		ServiceExitHelper.setExited(true);
		synchronized (lock) {
			if (null != connection) {
				try {
					contextWrapper.unbindService(connection);
					bound = false;
				} catch (Exception e) {
					Log.d("exit", "unbindFromService: "
							+ e.getLocalizedMessage());
				}
				DebugLog.logInfo("exit::MessageUtil::unbindFromMessageService",
						"====== unbindFromMessageService = nul ====");
				messageService = null;
				connection = null;
			}
		}
	}

	/**
	 * The message service's part of exiting the app: its binding is dropped and no rebind follows.
	 */
	public static void onExitApp(Context context) {
		unbindFromMessageService(context);
	}

	public static void setExited(boolean exited) {
		ServiceExitHelper.exited = exited;
	}

	/**
	 * onConnected is called while lock is held, so a listener must not wait on another thread that
	 * needs lock.
	 */
	public static interface ConnectionListener {
		public void onDisconnected();

		public void onConnected(boolean result);
	}

}
