/*
 * Keeps one push connection to a server alive and routes its traffic. A dedicated handler thread
 * does nearly all the work: timers, socket callbacks, broadcasts and public requests all become a
 * MessageHandler message or a runnable posted to it. Progress is held as a ConnectionState2 whose
 * integer type drives changeState, which informs the pluggable retry mode (BasePushConnection) and
 * the PushCallback, the latter always on a five-thread executor. Pings, connects and restarts are
 * EventTimeToken events, only one of which is current at a time. Incoming JSON frames are routed
 * by their "_t" field, and a periodic poll fetches messages by a second path until a connection is
 * confirmed.
 */
package com.zaltatro.common.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.apm.netquality.NetQualityData;
import com.zaltatro.common.apm.netquality.NetQualityPolicy;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.msgcenter.PushBuffer;
import com.zaltatro.common.msgcenter.sync.UserStatusNotifier;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.push.connection.BasePushConnection;
import com.zaltatro.common.push.connection.CloseEvent;
import com.zaltatro.common.push.connection.ConnectParamsEvent;
import com.zaltatro.common.push.connection.ConnectionReport;
import com.zaltatro.common.push.connection.ConnectionState;
import com.zaltatro.common.push.connection.ConnectionState2;
import com.zaltatro.common.push.connection.PushListener;
import com.zaltatro.common.push.connection.QuicklyRetryMode;
import com.zaltatro.common.push.connection.ResponseReport;
import com.zaltatro.common.push.connection.RestartState;
import com.zaltatro.common.push.connection.ScreenListener;
import com.zaltatro.common.push.connection.ServerListEvent;
import com.zaltatro.common.push.connection.SwitchEvent;
import com.zaltatro.common.push.connection.SwitchServerRetryMode;
import com.zaltatro.common.push.connection.WaitingState;
import com.zaltatro.common.push.connection.event.EventTimeToken;
import com.zaltatro.common.push.connection.event.StartEvent;
import com.zaltatro.common.push.connection.event.UserIdentity;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.entity.TagMessage;
import com.zaltatro.common.push.entity.UserMessage;
import com.zaltatro.common.push.keepalive.ConnectedCmdParams;
import com.zaltatro.common.push.error.ClosedException;
import com.zaltatro.common.push.error.ConnectionException;
import com.zaltatro.common.push.error.PreferredServersException;
import com.zaltatro.common.push.error.ReconnectException;
import com.zaltatro.common.push.error.ScheduleTimeoutException;
import com.zaltatro.common.push.error.ServerRejectException;
import com.zaltatro.common.push.error.TokenException;
import com.zaltatro.common.push.exception.ExceptionEntityFactory;
import com.zaltatro.common.push.exception.ExceptionStatManager;
import com.zaltatro.common.push.health.HealthStat;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.upload.ErrorCodeMapper;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskScheduler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager2 implements Observer {

	private static final String TAG = "PushImpl";
	/**
	 * Action of the broadcast fired by the wake-up alarms. Every PendingIntent here uses this
	 * action and request code 0, so this action is also what cancelling an alarm matches on.
	 */
	private static final String ACTION_SCHEDULE_EVENT = "com.zaltatro.android.push.event";
	private Context context;
	private UserIdentity userState;

	/**
	 * Volatile because getState and getServerId may be read from other threads. getType selects
	 * the branch in changeState: 1 is cast to CloseEvent, 2 notifies onConnecting, 3 is a
	 * WaitingState, 4 a ConnectParamsEvent, 5 a ServerListEvent and 6 a SwitchEvent.
	 */
	private volatile ConnectionState2 state = new CloseEvent();
	/**
	 * setRetryMode casts this object to PushListener and ScreenListener as well, so every retry
	 * mode must implement both.
	 */
	private BasePushConnection retryMode;
	private ExceptionStatManager exceptionStatManager;

	/**
	 * Bound to handlerThread. Its messages, posted runnables and the handle* methods run there one
	 * at a time.
	 */
	private MessageHandler handler;

	private HandlerThread handlerThread;
	private org.a.a.a client;
	private TaskScheduler.ScheduledTask wakeLock;
	private AlarmManager alarmManager;
	/**
	 * The single scheduled event allowed to fire. The ping, connect and start handlers ignore any
	 * token that is not equal to it, which is how superseded timers and alarms become harmless.
	 */
	private EventTimeToken currentEvent;
	private PendingIntent pendingIntent;
	private long lastEventTime;
	private PushListener listener;
	private String lastUrl;
	/**
	 * Count of quick repeat connects to the same host, kept by isFrequent and capped at 4.
	 */
	private int freqCount;
	/**
	 * Host blacklist used by isFrequent. It is created in WHAT_CREATE_ASYNC, so isFrequent and
	 * WHAT_SHUTDOWN depend on that message having run first.
	 */
	private HostBlacklist heartbeat;
	/**
	 * Error carried from handleClose or the socket's error callback into the next WHAT_CLOSE.
	 * There it decides whether a failure is reported, and then it is cleared.
	 */
	private Exception lastError;
	/**
	 * Pings sent since the last pong. handlePing forces a close when it finds 3.
	 */
	private int pingFailCount = 0;
	/**
	 * Smoothed round trip in ms. Between handleConnect and handleConnected it holds the connect
	 * start time instead.
	 */
	private long pingRTT = 0;
	private ScreenListener screenListener;
	// 0: screen on, 1: screen off
	private long screenState = 0L;
	/**
	 * Window in ms within which a reconnect to the same host counts as frequent.
	 */
	private static final long CHECK_DURATION = 10000;
	private long connectStartTime;
	private long lastConnectTime;
	/**
	 * Latest tag request per code (0 add, 1 remove). It is kept across reconnects so
	 * handleConnected can resend the requests, and it is cleared on a user change.
	 */
	private Map<Integer, TagMessage> tagMessages = new HashMap<Integer, TagMessage>();
	/**
	 * Ids of the 50 most recently accepted push messages, newest first, used to drop duplicates
	 * from the socket and the poll.
	 */
	private List<String> receivedIds = new ArrayList<String>(50);
	/**
	 * Set by a forced connectivity start. The next network_has_ready broadcast then triggers one
	 * type-6 start and clears it.
	 */
	private boolean networkReadyPending = false;
	private long lastPingTime;
	private long lastPongTime;
	private String serverId;
	/**
	 * Public failure code. It becomes 0 after connecting or on a connectivity start, and otherwise
	 * takes the value mapped from a SwitchEvent code in changeState.
	 */
	private int realTimePushState = 0;
	private boolean ready;

	/**
	 * Each use copies this into a local before handing work to the executor.
	 */
	private PushCallback pushListener;

	private ExecutorService executor;
	/**
	 * Period of the fallback poll and the value given to HostBlacklist. It comes from
	 * PUSH_POLL_INTERVAL, or is 600000 ms when that is not positive.
	 */
	private long pingInterval;

	private static volatile PushManager2 instance = null;

	/**
	 * The user identity is read once here; later changes arrive through setUserState. The fallback
	 * poll first runs 20000 ms after construction.
	 */
	private PushManager2(Context context) {
		this.context = context;
		wakeLock = TaskScheduler.getInstance().getWakeLock();
		UserToken account = UserSettings.getUserAccountEntity();
		long hearbeat = ConfigManager.getInstance().getLong(ConfigKeys.PUSH_POLL_INTERVAL);
		this.pingInterval = hearbeat > 0 ? hearbeat : 600000L;
		userState = new UserIdentity(account.userId, account.token, UserStatusNotifier.getUserStatus());

		handlerThread = new HandlerThread("websocket-workthread");
		handlerThread.start();
		// The handler must exist before observer registration and before the delayed poll below,
		// because both reach it.
		handler = new MessageHandler(handlerThread.getLooper());

		exceptionStatManager = ExceptionStatManager.getInstance(context);

		alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
		NetModeMonitor.getInstance().addObserver(this);
		// Runs PushCallback notifications, message delivery, tag results and polling off the
		// handler thread.
		executor = Executors.newFixedThreadPool(5);

		handler.sendEmptyMessageDelayed(MessageHandler.WHAT_FINAL_FAIL, 20000L);
	}

	/**
	 * Double-checked lazy singleton. instance is volatile, so a second thread sees a fully built
	 * object. Only the first caller's Context is kept.
	 */
	public static PushManager2 getInstance(Context context) {
		if (instance == null) {
			synchronized (PushManager2.class) {
				if (instance == null) {
					instance = new PushManager2(context);
				}
			}
		}

		return instance;
	}

	public ExceptionStatManager getManager() {
		return exceptionStatManager;
	}

	/**
	 * Runs when a ping event fires. It acts only if the token is still currentEvent, the state is
	 * 4 and the retry mode is QuicklyRetryMode. Otherwise the tick is dropped and no further ping
	 * is scheduled from here.
	 */
	private void handlePing(EventTimeToken timeToken) {
		if (timeToken != null && timeToken.equals(currentEvent)) {
			currentEvent.setHandled(true);

			if (getState() == 4 && retryMode instanceof QuicklyRetryMode) {
				DebugLog.logDebug(TAG, "ping next : failed(" + pingFailCount + ")");
				QuicklyRetryMode quicklyMode = (QuicklyRetryMode)retryMode;

				// 检测移动端是否休眠
				long sleep = SystemClock.elapsedRealtime() - timeToken.firstTime - 5000L;
				// schedulePingFrom carries firstTime unchanged into each retry, so this gap grows
				// across a chain of unanswered pings. Example: max 300000, firstTime 1000000, now
				// 1310000 gives 305000 > 300000, and the connection is force-closed.
				if (sleep > quicklyMode.getHeartbeat().getMaxIntervalMs()) {
					this.handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
					Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE, new com.zaltatro.common.push.connection.ConnectionState(
							1006, new ScheduleTimeoutException(0, "ping超时"), null));
					msg.sendToTarget();
				} else {
					// pingFailCount is reset only by a pong or a close, so reaching 3 means three
					// pings went unanswered.
					if (pingFailCount == 3) {
						this.handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
						Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE,
								new com.zaltatro.common.push.connection.ConnectionState(1006,
										new ConnectionException("连续3次无法接收到PONG"), null));
						msg.sendToTarget();
					} else {
						// The retry check is scheduled before sending: twice the smoothed RTT plus
						// 2 s, so pingRTT 110 gives 2220 ms. If the pong arrives first, handlePong
						// cancels this event.
						long delay = pingRTT * 2 + 2000L;
						schedulePingFrom(delay, timeToken.firstTime);

						// send ping
						org.a.d.e pingFrame = new org.a.d.e(org.a.d.d.a.PING);
						try {
							pingFrame.a(ByteBuffer.wrap(org.a.f.b.a("200")));
							pingFrame.a(true);
							pingFrame.b(true);
						} catch (org.a.c.b e) {
							e.printStackTrace();
						}
						// Start point for the RTT sample taken in handlePong.
						lastPingTime = SystemClock.elapsedRealtime();

						this.client.a(pingFrame);
						pingFailCount++;
					}
				}
			} else {
				DebugLog.logDebug(TAG, "handle PING abandon : state=" + getState() + ", curRetryMode="
						+ (retryMode != null ? retryMode.getClass().getSimpleName() : null));
			}
		} else {
			DebugLog.logDebug(TAG, "handle PING abandon");
		}

	}

	/**
	 * Handles a pong whose payload was parsed into code. The RTT sample is weighted 5/6 against
	 * 1/6 of the old value, with integer division: a sample of 120 and an old value of 60 give 100
	 * + 10 = 110. The pending ping retry is cancelled before the code is examined.
	 */
	private void handlePong(int code) {
		if (getState() == 4) {
			lastPongTime = SystemClock.elapsedRealtime();
			long lastPingRTT = lastPongTime - lastPingTime;
			pingRTT = (lastPingRTT * 5) / 6 + pingRTT / 6;
			pingFailCount = 0;

			cancelEvent(currentEvent);

			if (retryMode instanceof QuicklyRetryMode) {
				QuicklyRetryMode quicklyMode = (QuicklyRetryMode)retryMode;
				DebugLog.logDebug(TAG, "onWebsocketPong ： lastPingRTT(" + lastPingRTT + "), "
						+ "pingRTT(" + pingRTT + "), page=" + quicklyMode.getPage() + ", code=" + code);

				// 502 closes into ServerListEvent(2), which changeState handles without the
				// onQuicklyFailed callback.
				if (code == 502) {
					this.handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
					Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE, new com.zaltatro.common.push.connection.ConnectionState(
							1006, null, new ServerListEvent(2)));
					msg.sendToTarget();
				} else if (code == 501) {
					this.handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
					Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE, new com.zaltatro.common.push.connection.ConnectionState(
							1000, null, null));
					msg.sendToTarget();
				} else {
					// Any other code counts as a healthy pong, and the next regular ping follows
					// after the heartbeat interval.
					quicklyMode.onPong();

					schedulePing(quicklyMode.getHeartbeat().getIntervalMs());
				}
			}
		} else {
			DebugLog.logDebug(TAG, "handle PONG abandon : state=" + getState());
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof NetModeMonitor) {
			NetModeMonitor.NetModeEvent stateObject = (NetModeMonitor.NetModeEvent)data;
			int notifyType = stateObject.getNotifyType();

			switch (notifyType) {
			case 2:
				int mode = (Integer)stateObject.getData();
				int state = getState();

				switch (mode) {
				case 0:
					DebugLog.logDebug(TAG, "online");
					if (state != 1 && state != 4) {
						start(2, true, 3000L);
					}
					break;
				case 1:
					DebugLog.logDebug(TAG, "offline");
					if (state == 4) {
						handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
						Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE, new ConnectionState(1006,
								new TokenException("离线模式"), null));
						msg.sendToTarget();
					} else if (state != 1) {
						handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
						Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE, new ConnectionState(1006,
								null, new SwitchEvent(2, false)));
						msg.sendToTarget();
					}
					break;
				}

				break;
			}
		}
	}

	/**
	 * 撤销指定类型的Event
	 *
	 * @param event
	 */
	private void cancelEvent(EventTimeToken event) {
		// Marks the event handled and removes its queued handler messages. A ping or connect may
		// also be waiting as an alarm. A fresh intent with the same action and request code 0
		// matches that alarm, because extras are not compared, so any pending alarm of this
		// manager is cancelled whatever its type.
		if (event != null) {
			switch (event.type) {
			case MessageHandler.WHAT_PING:
				// cancel ping
				event.setHandled(true);
				handler.removeMessages(MessageHandler.WHAT_PING);
				if (alarmManager != null) {
					Intent intent = new Intent(ACTION_SCHEDULE_EVENT);
					pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pendingIntent);
				}
				break;
			case MessageHandler.WHAT_CONNECT:
				// cancel connect
				event.setHandled(true);

				handler.removeMessages(MessageHandler.WHAT_CONNECT);
				if (alarmManager != null) {
					Intent connectIntent = new Intent(ACTION_SCHEDULE_EVENT);
					pendingIntent = PendingIntent.getBroadcast(context, 0, connectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pendingIntent);
				}

				break;
			// Start events are only ever queued on the handler, so there is no alarm to cancel.
			case MessageHandler.WHAT_SWITCH:
				event.setHandled(true);
				handler.removeMessages(MessageHandler.WHAT_SWITCH);
				break;
			}
		}
	}

	/**
	 * Makes the event current through acceptEvent and then arranges its delivery; a rejected event
	 * is dropped silently. With the screen on (screenState 0) or the wake lock held, a delayed
	 * handler message is enough. With the screen off, ping and connect use an
	 * ELAPSED_REALTIME_WAKEUP alarm, exact from KitKat on, and fall back to the handler if the
	 * alarm call throws.
	 */
	private void scheduleEvent(EventTimeToken event) {
		if (acceptEvent(event)) {
			boolean wakeLockHeld = TaskScheduler.getInstance().isWakeLockHeld();
			switch (event.type) {
			case MessageHandler.WHAT_PING:
				DebugLog.logDebug(TAG, "delayPing : mode=" + screenState + ", isWakelockHeld=" + wakeLockHeld
						+ ", delay=" + event.delay);
				if (screenState != 0L && !wakeLockHeld) {
					if (screenState == 1L && alarmManager != null) {
						Intent intent = new Intent(ACTION_SCHEDULE_EVENT);
						// The token travels in the extras. scheduleReceiver rebuilds it, and it
						// must still equal currentEvent to be acted on.
						intent.putExtras(event.toBundle());
						// Same request code plus FLAG_UPDATE_CURRENT means one shared
						// PendingIntent, so setting a new alarm replaces the earlier one.
						pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						try {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + event.delay,
										pendingIntent);
							} else {
								alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + event.delay,
										pendingIntent);
							}
						} catch (Exception ne) {
							Message pingMsg = new Message();
							pingMsg.what = event.type;
							pingMsg.obj = event;
							handler.sendMessageDelayed(pingMsg, event.delay);
						}
					}
				} else {
					Message pingMsg = new Message();
					pingMsg.what = event.type;
					pingMsg.obj = event;
					handler.sendMessageDelayed(pingMsg, event.delay);
				}
				break;
			case MessageHandler.WHAT_CONNECT:
				if (screenState != 0L && !wakeLockHeld) {
					if (screenState == 1L) {
						try {
							// The wake lock covers only the hand-off and is released in finally,
							// whichever branch runs.
							acquireWakeLock();
							// A zero delay needs no alarm and goes straight to the handler.
							if (event.delay == 0) {
								Message connectMsg = new Message();
								connectMsg.what = event.type;
								connectMsg.obj = event;
								handler.sendMessageDelayed(connectMsg, event.delay);
								DebugLog.logDebug(TAG, "connect mode=" + screenState + ", delay=" + event.delay);
							} else {
								if (alarmManager != null) {
									Intent intent = new Intent(ACTION_SCHEDULE_EVENT);
									intent.putExtras(event.toBundle());
									pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
									try {
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
											alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + event.delay,
													pendingIntent);
										} else {
											alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
													SystemClock.elapsedRealtime() + event.delay, pendingIntent);
										}
									} catch (Exception ne) {
										Message connectMsg = new Message();
										connectMsg.what = event.type;
										connectMsg.obj = event;
										handler.sendMessageDelayed(connectMsg, event.delay);
									}

									DebugLog.logDebug(TAG, "connect mode=" + screenState + ", delay=" + event.delay);
								}
							}
						} finally {
							releaseWakeLock();
						}
					}
				} else {
					Message connectMsg = new Message();
					connectMsg.what = event.type;
					connectMsg.obj = event;
					handler.sendMessageDelayed(connectMsg, event.delay);
					DebugLog.logDebug(TAG, "connect mode=" + screenState + ", isWakeLockHeld=" + wakeLockHeld
							+ ", delay=" + event.delay);

				}

				break;
			case MessageHandler.WHAT_SWITCH:
				Message startMsg = new Message();
				startMsg.what = event.type;
				startMsg.obj = event;
				handler.sendMessageDelayed(startMsg, event.delay);
				break;
			}
		}
	}

	/**
	 * 获取当前状态
	 *
	 * @return
	 */
	public int getState() {
		return this.state.getType();
	}

	public int getRealTimePushState() {
		DebugLog.logDebug(TAG, "getRealTimePushState : " + realTimePushState);
		return realTimePushState;
	}

	/**
	 * Decides whether connecting to url would be a too-frequent reconnect. An expired blacklist
	 * entry for the host resets the count. A different host also resets it, unless that host is
	 * blacklisted, in which case the connect is frequent at once.
	 */
	private boolean isFrequent(String url) {
		String lastHost = NetworkUtils.getHostFromUrl(lastUrl);
		String curHost = NetworkUtils.getHostFromUrl(url);
		boolean isFreq = false;
		long curTime = SystemClock.elapsedRealtime();

		if (heartbeat.removeExpired(curTime, curHost)) {
			freqCount = 0;
		}

		if (!TextUtils.isEmpty(curHost) && !TextUtils.isEmpty(lastHost)) {
			if (!curHost.equals(lastHost)) {
				if (heartbeat.containsHost(curHost)) {
					isFreq = true;
				} else {
					freqCount = 0;
				}
			} else {
				// Counting stops at 4, so the host stays frequent until a reset. Example: after a
				// connect, four more attempts on that host, each under 10 s apart, count 1, 2, 3,
				// 4, and the fourth returns true. A gap over 10 s while below 4 resets the count
				// to 0.
				if (freqCount < 4) {
					if (SystemClock.elapsedRealtime() - lastConnectTime > CHECK_DURATION) {
						freqCount = 0;
					} else {
						freqCount++;
					}
				}

				if (freqCount == 4) {
					isFreq = true;
					if (!heartbeat.containsHost(curHost)) {
						heartbeat.recordHost(curHost, curTime);
					}
				}
			}
		}

		DebugLog.logDebug(TAG, " isFreq=" + isFreq + ", host=" + curHost + ", lastHost=" + lastHost + ", count=" + freqCount);
		return isFreq;
	}

	/**
	 * 设置监听器
	 *
	 * @param listener
	 */
	private void setListener(PushListener listener) {
		this.listener = listener;
		// A new listener immediately receives the current user identity.
		if (this.listener != null) {
			this.listener.setUser(userState);
		}
	}

	private void setScreenListener(ScreenListener listener) {
		this.screenListener = listener;
		// Passes true when screenState is 0, so a newly set retry mode starts with the current
		// screen state.
		if (this.screenListener != null) {
			this.screenListener.onScreenChanged(screenState == 0L);
		}
	}

	/**
	 * Returns a strictly increasing timestamp even for calls within the same millisecond: two
	 * calls at 5000 ms give 5000 and 5001. It is synchronized because it updates lastEventTime.
	 */
	private synchronized long nextEventTime() {
		long now = SystemClock.elapsedRealtime();
		if (now <= lastEventTime) {
			lastEventTime = lastEventTime + 1;
		} else {
			lastEventTime = now;
		}

		return lastEventTime;
	}

	/**
	 * The event becomes current only if it may start in this state and retry mode, and only if any
	 * current event allows it to follow. Accepting replaces currentEvent, so the previous event is
	 * ignored when it fires. The send time set here is what handleConnect uses to detect sleep.
	 */
	private boolean acceptEvent(EventTimeToken tokenTime) {
		boolean succ = false;
		if (tokenTime != null) {
			if (tokenTime.canStart(state, retryMode) && (currentEvent == null || currentEvent.canFollow(tokenTime, state, retryMode))) {
				currentEvent = tokenTime;
				currentEvent.setSendTime(nextEventTime());
				succ = true;
			}
		}
		DebugLog.logDebug(TAG, "set Event(" + tokenTime.type + ") : succ=" + succ + ", curEvent="
				+ (currentEvent != null ? currentEvent.type : -1));
		return succ;
	}

	public void schedulePing(long delay) {
		EventTimeToken timeToken = new EventTimeToken(MessageHandler.WHAT_PING, delay);
		scheduleEvent(timeToken);
	}

	/**
	 * Keeps the chain's starting time, so handlePing can measure the time elapsed across retries.
	 */
	public void schedulePingFrom(long delay, long from) {
		EventTimeToken timeToken = new EventTimeToken(MessageHandler.WHAT_PING, delay, from);
		scheduleEvent(timeToken);
	}

	private boolean isOpen() {
		// Guards the writes in notifyUserChanged, sendTagMessage and ackMessages, so frames go out
		// only in state 4.
		boolean open = getState() == 4 && client != null && client.f();

		DebugLog.logDebug(TAG, "Push isOpen(" + open + ")");

		return open;
	}

	/**
	 * Moves the update to the handler thread. A null identity is ignored.
	 */
	public void setUserState(final UserIdentity userState) {
		if (userState != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					applyUserState(userState);
				}
			});
		}
	}

	/**
	 * Does nothing when the identity is unchanged. A WaitingState that is not connecting and has
	 * code 3 restarts with type 5 instead. Otherwise the server and the retry mode are told about
	 * the new user.
	 */
	private void applyUserState(UserIdentity newState) {
		if (!this.userState.equals(newState)) {
			this.userState = newState;

			if (getState() == 3) {
				WaitingState waittingState = (WaitingState)state;
				if (!waittingState.isConnect() && waittingState.getCode() == 3) {
					DebugLog.logDebug(TAG, "user change force start");
					start(5, true, 0L);
					return;
				}
			}

			notifyUserChanged(this.userState);

			if (this.listener != null) {
				this.listener.setUser(this.userState);
			}

		}
	}

	/**
	 * Clears stored tags and resets the QuicklyRetryMode page to -1. When open, it sends a _t 1
	 * frame with the uid; utype and token are added only for a non-zero uid. Send failures are
	 * swallowed. The server's _t 1 reply reaches handleConnected, which updates the page in state
	 * 4.
	 */
	public void notifyUserChanged(UserIdentity user) {
		DebugLog.logDebug(TAG, "user state changed : user=" + user.uid + ", userType=" + user.userType);
		tagMessages.clear();

		if (this.retryMode instanceof QuicklyRetryMode) {
			((QuicklyRetryMode)retryMode).setPage(-1);
		}

		if (this.client != null && isOpen() && user != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("_t", 1);
				obj.put("uid", user.uid);

				if (user.uid != 0) {
					obj.put("utype", user.userType);
					obj.put("token", user.token);
				}

				this.client.b(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NotYetConnectedException e) {
			} catch (org.a.c.g e) {
			}
		}
	}

	/**
	 * Joins code, type, data and elapsed time with no separator, so code 0, type 1, data "a" at
	 * 12345 ms give "01a12345". The time part gives each resend of a tag a new id.
	 */
	private String buildRequestId(TagMessage tagMessage) {
		return "" + tagMessage.getCode() + tagMessage.getType() + tagMessage.getData()
				+ SystemClock.elapsedRealtime();
	}

	/**
	 * Tag声明，并不代表发送就有效
	 *
	 * @param data
	 * @param callBack
	 */
	public void sendTagAdd(String data, TagOperationCallback callBack) {
		// Code 0 with type 1 is a single add; the variants below use code 1 for remove and type 2
		// for batch. Sending is queued on the handler thread.
		final TagMessage tagMessage = new TagMessage(0, 1, data, callBack);

		handler.post(new Runnable() {
			@Override
			public void run() {
				sendTagMessage(tagMessage);
			}
		});
	}

	public void sendTagAddBatch(String data, TagOperationCallback callBack) {
		final TagMessage tagMessage = new TagMessage(0, 2, data, callBack);

		handler.post(new Runnable() {
			@Override
			public void run() {
				sendTagMessage(tagMessage);
			}
		});
	}

	public void sendTagRemove(String data, TagOperationCallback callBack) {
		final TagMessage tagMessage = new TagMessage(1, 1, data, callBack);

		handler.post(new Runnable() {
			@Override
			public void run() {
				sendTagMessage(tagMessage);
			}
		});
	}

	public void sendTagRemoveBatch(String data, TagOperationCallback callBack) {
		final TagMessage tagMessage = new TagMessage(1, 2, data, callBack);

		handler.post(new Runnable() {
			@Override
			public void run() {
				sendTagMessage(tagMessage);
			}
		});
	}

	/**
	 * Keeps at most one request per code. An unanswered earlier request with another id is
	 * dropped: its timeout message is removed and its callback gets onComplete. The new request
	 * gets a fresh id and is stored even when not open, so handleConnected can send it later. When
	 * open, it is sent as a _t 3 frame with a 10 s timeout.
	 */
	private void sendTagMessage(TagMessage tagMessage) {
		TagMessage lastTag = tagMessages.get(tagMessage.getCode());
		if (lastTag != null && !lastTag.getRequestId().equals(tagMessage.getRequestId()) && !lastTag.isHandled()) {
			try {
				DebugLog.logDebug(TAG, "sendTagMessage cannel lastTag=" + lastTag);
				tagMessages.remove(tagMessage.getCode());
				handler.removeMessages(MessageHandler.WHAT_TAG_SUBSCRIBE, lastTag);
				lastTag.getCallBack().onComplete();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		String id = buildRequestId(tagMessage);
		tagMessage.setRequestId(id);
		tagMessage.setHandled(false);

		tagMessages.put(tagMessage.getCode(), tagMessage);
		DebugLog.logDebug(TAG, "sendTagMessage : tag requestID(" + id + ")");

		if (isOpen()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("_t", 3);
				JSONObject d = new JSONObject();

				d.put("id", tagMessage.getRequestId());
				d.put("code", tagMessage.getCode());
				d.put("type", tagMessage.getType());
				d.put("data", tagMessage.getData());

				obj.put("d", d);
				this.client.b(obj.toString());

				// 开始计时超时消息
				Message timeoutMsg = new Message();
				timeoutMsg.what = MessageHandler.WHAT_TAG_SUBSCRIBE;
				// The WHAT_TAG_SUBSCRIBE branch checks for arg1 3; if this request is still
				// unanswered when the timeout fires, it forces a reconnect.
				timeoutMsg.arg1 = 3;
				timeoutMsg.obj = tagMessage;
				handler.sendMessageDelayed(timeoutMsg, 10000L);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NotYetConnectedException e) {
			} catch (org.a.c.g e) {
			}
		}
	}

	/**
	 * Acknowledges socket-delivered messages with a _t 2 frame listing every id received,
	 * including duplicates and those skipped for a wrong uid. Nothing is sent when not open.
	 */
	private void ackMessages(List<String> ids) {
		DebugLog.logDebug(TAG, "ack push message");

		JSONObject obj = new JSONObject();
		try {
			obj.put("_t", 2);
			obj.put("ids", new JSONArray(ids));
			if (isOpen()) {
				DebugLog.logDebug(TAG, obj.toString());
				this.client.b(obj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NotYetConnectedException e) {
		} catch (org.a.c.g e) {
		}
	}

	public String getServerId() {
		// Null outside state 4. The value is the clientip field of the connect reply.
		return getState() == 4 ? serverId : null;
	}

	/**
	 * Handles the server's _t 1 reply to both the first handshake and later user changes. A token
	 * error or status 0 forces a close. Otherwise, state 3 completes the connection, state 4 only
	 * updates the page and any other state is closed.
	 */
	private void handleConnected(JSONObject obj, long latency) {
		int status = obj.optInt("status", -1);
		int page = obj.optInt("page", -1);
		String clientIp = obj.optString("clientip");
		String error = obj.optString("error", "");
		int max = obj.optInt("max");
		int min = obj.optInt("min");
		int suggest = obj.optInt("default");
		boolean reset = obj.optInt("reset") == 1;

		ConnectedCmdParams params = new ConnectedCmdParams(reset, suggest, min, max, error, clientIp, page, status);

		// 检测状态，跳转
		DebugLog.logDebug(TAG, "connectedFirst & user change response message : " + params + ", curState="
				+ getState());

		if ("token error".equals(error)) {
			this.handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
			Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE,
					new com.zaltatro.common.push.connection.ConnectionState(1006,
							new IllegalArgumentException("token error"), null));
			msg.sendToTarget();
		} else if (status == 0) {
			// 服务器异常断线
			handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
			Message msg = Message.obtain(handler, MessageHandler.WHAT_FORCE_CLOSE, new com.zaltatro.common.push.connection.ConnectionState(
					1006, new ClosedException("server 异常"), null));
			msg.sendToTarget();
		} else {
			DebugLog.logDebug(TAG, "connected need resend tag=" + tagMessages.size());
			// Tags are posted rather than sent here, so they run after this method has moved the
			// state to 4 and isOpen allows the write.
			for (final TagMessage tagMessage : tagMessages.values()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendTagMessage(tagMessage);
					}
				});
			}

			if (getState() == 3) {
				// handleConnect left the start time in pingRTT, so this becomes the time to the
				// first reply: started at 50000 and replied at 50180 gives 180 ms, which seeds the
				// smoothed RTT.
				pingRTT = SystemClock.elapsedRealtime() - pingRTT;
				DebugLog.logDebug(TAG, "connected : pingRTT=" + pingRTT + ", latency=" + latency);

				serverId = params.clientIp;
				changeState(new ConnectParamsEvent(params));
				pingFailCount = 0;
				lastPongTime = SystemClock.elapsedRealtime();

				// A confirmed connection stops the fallback poll. It is re-armed only by a failure
				// mapped to code 5 or by shutdown.
				handler.removeMessages(MessageHandler.WHAT_FINAL_FAIL);
				reportNetQuality(this.client, true, latency, null);
			} else if (getState() == 4) {
				if (retryMode instanceof QuicklyRetryMode) {
					((QuicklyRetryMode)retryMode).setPage(page);
				} else {
					DebugLog.logDebug(TAG, "valid retrymode");
				}
			} else {
				// 处于无效状态
				handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
				Message msg = Message.obtain(this.handler, MessageHandler.WHAT_FORCE_CLOSE,
						new com.zaltatro.common.push.connection.ConnectionState(1006,
								new ServerRejectException("invalid state"), null));
				msg.sendToTarget();

			}
		}

	}

	/**
	 * Socket messages are accepted only while open, and poll messages only while not open, so one
	 * source is used at a time. A negative uid or a uid that is not the current user delivers
	 * nothing, yet socket ids are still acknowledged. Delivery goes to the executor unless
	 * PushBuffer.filterBatch returns true.
	 */
	private void handlePushMessage(final UserMessage userMessage) {
		// 1: from websocket, 2: from short poll
		if ((isOpen() && userMessage.getFromType() == 2)
				|| (!isOpen() && userMessage.getFromType() == 1)) {
			DebugLog.logDebug(TAG, "handlePushMessage abandon for type miss");
		} else {
			boolean invalidUid = false;
			final int uid = userMessage.getUid();

			if (uid < 0 || uid != userState.uid) {
				invalidUid = true;
			}

			final List<PushMessage> msgList = userMessage.getMessages();
			final List<PushMessage> realPushMessageList = new ArrayList<PushMessage>();
			List<String> ids = new ArrayList<String>();

			if (msgList != null && msgList.size() > 0) {
				for (int i = 0; i < msgList.size(); i++) {
					PushMessage pushMessage = msgList.get(i);

					// An id already in the recent list is skipped, except id "0" arriving by poll,
					// which always passes.
					if (!invalidUid
							&& (!receivedIds.contains(pushMessage.getId())
									|| ("0".equals(pushMessage.getId()) && userMessage.getFromType() == 2))) {
						// At 50 entries the oldest, at index 49, is removed before the new id is
						// inserted at the front, so the list never exceeds 50.
						if (receivedIds.size() == 50) {
							receivedIds.remove(49);
						}

						receivedIds.add(0, pushMessage.getId());
						realPushMessageList.add(pushMessage);
					}

					ids.add(pushMessage.getId());
				}

				if (ids.size() > 0) {
					if (userMessage.getFromType() == 1) {
						ackMessages(ids);
					}
				}

				boolean canExecute = executor != null && !executor.isShutdown();
				DebugLog.logDebug(TAG, "onPushMessage : msgList=" + realPushMessageList + ", canExecute=" + canExecute
						+ ", type=" + userMessage.getFromType() + ",listener:" + pushListener);
				if (realPushMessageList.size() > 0 && canExecute) {
					final List<PushMessage> pushMessageList = realPushMessageList;

					if (!PushBuffer.filterBatch(pushMessageList)) {
						final PushCallback callback = pushListener;
						executor.execute(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									try {
										callback.onPushMessages(pushMessageList, uid, userMessage.getFromType());
									} catch (Exception e) {
										DebugLog.logException("torahlog PushImpl", e);
									}
								}

							}
						});
					}
				}
			}
		}
	}

	/**
	 * Matches a _t 3 reply to the stored request for its code by id; replies for replaced or
	 * unknown requests are only logged. A match cancels the timeout and marks the tag handled. It
	 * reports success when status is 1 and passes the error text only on failure.
	 */
	private void handleTagResponse(JSONObject obj) {
		JSONObject d = obj.optJSONObject("d");
		if (d != null) {
			String id = d.optString("id", "");
			int code = d.optInt("code", 0);
			d.optInt("type", 0);
			final int status = d.optInt("status", 0);
			final String error = d.optString("error", "");

			TagMessage lastTag = tagMessages.get(code);
			if (lastTag != null && id.equals(lastTag.getRequestId())) {
				// tag 订阅
				handler.removeMessages(MessageHandler.WHAT_TAG_SUBSCRIBE, lastTag);
				lastTag.setHandled(true);

				final TagMessage tagMessage = lastTag;

				DebugLog.logDebug(TAG, "handleTagResponseMsg handle tag=" + tagMessage);
				if (executor != null && !executor.isShutdown()) {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								tagMessage.getCallBack().onResult(status == 1, status == 1 ? null : error);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			} else {
				DebugLog.logDebug(TAG, "handleTagResponseMsg cannel for tagid=" + id);
			}
		}
	}

	/**
	 * Handles _t 4. The type may arrive as a number or a numeric string; an unparsable value
	 * becomes -1 and is ignored. Type 1 builds "host:port" entries, dropping the port when it is
	 * 0, so host1 with port 8080 gives "host1:8080". The connection is then closed with a
	 * PreferredServersException carrying the list.
	 */
	private void handleServerSwitch(JSONObject obj) {

		JSONObject d = obj.optJSONObject("d");
		if (d != null) {
			int type = d.optInt("type", -1);
			if (type == -1) {
				try {
					type = Integer.valueOf(d.optString("type", "-1")).intValue();
				} catch (Exception e) {
					type = -1;
				}
			}

			if (type != -1) {
				if (type == 1) {
					JSONArray data = d.optJSONArray("data");
					List<String> servers = new ArrayList<String>();
					if (data != null) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.optJSONObject(i);
							if (item != null) {
								String host = item.optString("host", "");
								int port = item.optInt("port", 0);
								String server = host + (port != 0 ? ":" + port : "");
								servers.add(server);
							}
						}
					}

					handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
					Message.obtain(handler, MessageHandler.WHAT_FORCE_CLOSE, new ConnectionState(1006,
							new PreferredServersException("切换服务器", servers), null)).sendToTarget();
				}
			}
		}
	}

	/**
	 * Wraps a restart in a StartEvent delivered as WHAT_SWITCH after delay. The first type-1
	 * request after registration is discarded, because the connectivity broadcast is sticky and
	 * arrives again on registering. stickyDropped is reset on shutdown.
	 */
	private void postStartEvent(final boolean isFirst, final int type, final boolean force, final long delay) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (type == 1 && !stickyDropped) {
					stickyDropped = true;

					// drop after registered
					DebugLog.logDebug(TAG, " drop sticky network broadcast");
				} else {
					StartEvent startEvent = new StartEvent(isFirst, type, force, new EventTimeToken(
							MessageHandler.WHAT_SWITCH, delay));
					scheduleEvent(startEvent);
				}
			}
		});
	}

	/**
	 * Start types used in this file: 0 first start, 1 connectivity change, 2 online mode, 4 empty
	 * URL, 5 user change, 6 network ready.
	 */
	public void start(final int type, final boolean force, final long delay) {
		postStartEvent(false, type, force, delay);
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * A non-null mode is cast to PushListener and ScreenListener, so it must implement both or the
	 * cast throws. Passing null leaves the previous listeners in place.
	 */
	public void setRetryMode(BasePushConnection retryMode) {
		DebugLog.logDebug(TAG,
				"Cur RetryMode(" + (retryMode != null ? retryMode.getClass().getSimpleName() : null) + ")");
		this.retryMode = retryMode;
		if (this.retryMode != null) {
			this.setListener((PushListener)this.retryMode);
			this.setScreenListener((ScreenListener)this.retryMode);
		}
	}

	public void scheduleConnect(long delay) {
		EventTimeToken timeToken = new EventTimeToken(MessageHandler.WHAT_CONNECT, delay);
		scheduleEvent(timeToken);
	}

	/**
	 * Runs a connect event only if it is still current. With QuicklyRetryMode, firing more than 5
	 * s later than scheduled means the device slept, and the state moves to ServerListEvent(0)
	 * instead of connecting. Example: sendTime 100000, delay 30000 and now 136000 give 31000 >
	 * 30000. An empty URL triggers a type-4 restart.
	 */
	private void handleConnect(EventTimeToken timeToken) {
		if (timeToken != null && timeToken.equals(currentEvent)) {
			currentEvent.setHandled(true);

			// sleeping 5 seconds
			if (retryMode != null && retryMode instanceof QuicklyRetryMode &&
					SystemClock.elapsedRealtime() - timeToken.sendTime - 5000L > timeToken.delay) {
				changeState(new ServerListEvent(0));
			} else {
				if (retryMode != null && !TextUtils.isEmpty(retryMode.buildUrl())) {
					try {
						String beUrl = retryMode.buildUrl();
						// A frequent reconnect is turned into a close report with code 40003
						// against the current client, so WHAT_CLOSE passes it to the retry mode
						// without a quality report.
						if (isFrequent(beUrl)) {
							ConnectionReport closeDetail = new ConnectionReport(
									40003, null, false, 0, null, client);

							Message msg = Message.obtain(handler, MessageHandler.WHAT_CLOSE);
							msg.obj = closeDetail;
							msg.sendToTarget();
						} else {

							// lastUrl and lastConnectTime feed the next isFrequent call. pingRTT
							// holds the start time until handleConnected.
							lastUrl = beUrl;
							pingRTT = SystemClock.elapsedRealtime();
							connectStartTime = System.currentTimeMillis();
							lastConnectTime = SystemClock.elapsedRealtime();

							DebugLog.logDebug(TAG, "connect url=" + lastUrl);
							HealthStat.getInstance(KGCommonApplication.getContext()).onConnectStart();
							// client是websocket
							client = new org.a.a.a(new URI(lastUrl), new org.a.b.c(),
									null, retryMode.getTimeout()) {

								// Last error seen by this client, attached to its close report.
								private Exception error;
								// Latency passed to the open override, attached to each _t 1
								// response.
								private long connectLatency;

								// Each override hands its result to the handler. The pong, close
								// and response messages carry this instance, and the handler drops
								// them if client has since been replaced.
								@Override
								public void a(org.a.e.h serverHandshake, long latency) {
									connectLatency = latency;
									DebugLog.logDebug(TAG,
											"onOpen : " + serverHandshake.a() + ", latency=" + latency);

									error = null;
								}

								@Override
								public void a(org.a.a_2 conn, org.a.d.d f) {
									if (isPongValid(f)) {
										Message msg = Message.obtain(handler, MessageHandler.WHAT_PONG);
										try {
											// The pong payload must parse as an integer; otherwise
											// the pong is dropped, and the ping retries will count
											// it as missing.
											msg.arg1 = Integer.valueOf(new String(f.c().array()));
											msg.obj = this;
											msg.sendToTarget();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										DebugLog.logDebug(TAG, "onWebsocketPong ：Pong data error");
									}
								}

								@Override
								public void a(String s) {
									// Parses each text frame as JSON and routes it by _t. Type 1
									// goes through WHAT_MSG_RESPONSE with this client attached,
									// and types 2, 3 and 4 are posted to their handlers. Unknown
									// types and invalid JSON are ignored.
									DebugLog.logDebug(TAG, "onMessage : s = " + s);
									try {
										if (!TextUtils.isEmpty(s)) {
											final JSONObject obj = new JSONObject(s);
											int _t = obj.optInt("_t", -1);
											switch (_t) {
											case 1:
												Message msg = new Message();
												msg.what = MessageHandler.WHAT_MSG_RESPONSE;
												msg.obj = new ResponseReport(obj, connectLatency, this);
												handler.sendMessage(msg);
												break;
											case 2:
												final UserMessage userMessage = UserMessage.fromJson(obj);
												// Source 1 tells handlePushMessage the message came
												// over the socket.
												userMessage.setFromType(1);

												handler.post(new Runnable() {
													@Override
													public void run() {
														handlePushMessage(userMessage);

													}
												});

												break;
											case 3:
												handler.post(new Runnable() {
													@Override
													public void run() {
														handleTagResponse(obj);
													}
												});
												break;
											case 4:
												handler.post(new Runnable() {
													@Override
													public void run() {
														handleServerSwitch(obj);
													}
												});
												break;
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void a(int code, String reason,
										boolean remote, long latency) {

									// The report carries this client, so WHAT_CLOSE can check that
									// it still belongs to the current connection.
									ConnectionReport closeDetail = new ConnectionReport(code, reason, remote,
											latency, error, this);

									Message msg = Message.obtain(handler, MessageHandler.WHAT_CLOSE);
									msg.obj = closeDetail;
									msg.sendToTarget();
								}

								@Override
								public void a(Exception e) {
									DebugLog.logDebug(TAG, "onError : " + e.getMessage());

									// Kept for the close report rather than acted on here.
									error = e;
								}
							};

							client.c();
						}
					} catch (URISyntaxException e) {
						DebugLog.logError(TAG, Log.getStackTraceString(e));
					}
				} else {
					DebugLog.logDebug(TAG, "empty url");
					start(4, true, 0L);
				}
			}
		} else {
			DebugLog.logDebug(TAG, "handle CONNECT abandon");
		}
	}

	public String getSessionUrl() {
		return client != null ? client.e() : null;
	}

	/**
	 * Builds a network quality record for client. fs is 0 on success and 7 by default on failure,
	 * narrowed by exception class: unknown host 1, socket timeout 2, connect 3, other socket 4.
	 * ConnectException is tested before SocketException because it is a subclass. The error text
	 * is cut to 110 characters and prefixed with the mapped error code.
	 */
	private void reportNetQuality(org.a.a.a client, boolean success, long elapseTime, Exception e) {
		DebugLog.logDebug(TAG, "onNetQulity success=" + success + ", latency=" + elapseTime + ", e="
				+ (e != null ? e.toString() : null));
		String para = "";
		int fs = success ? 0 : 7;
		int state = success ? 1 : 0;

		if (e != null) {
			String exceptionMessage = e.getMessage();
			if (exceptionMessage != null && exceptionMessage.length() > 110) {
				exceptionMessage = exceptionMessage.substring(0, 110);
			}
			para = ErrorCodeMapper.toErrorCode(e) + ":" + exceptionMessage;

			if (e instanceof UnknownHostException) {
				fs = 1;
			} else if (e instanceof SocketTimeoutException) {
				fs = 2;
			} else if (e instanceof ConnectException) {
				fs = 3;
			} else if (e instanceof SocketException) {
				fs = 4;
			} else if (e instanceof IOException) {
				fs = 7;
			}
		}

		// A missing app id is sent as 0, and a missing server id as 127.0.0.2. connectStartTime is
		// sent in seconds: 123456789 ms becomes 123456.
		String appid = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);

		NetQualityData data = NetQualityData.create(client.b().getHost(), state, elapseTime, 0, client.e(),
				connectStartTime / 1000, fs, para, TextUtils.isEmpty(getServerId()) ? "127.0.0.2" : getServerId(),
				TextUtils.isEmpty(appid) ? 0 : Integer.valueOf(appid),
				AccountUtil.getAccountState(KGCommonApplication.getContext()));

		if (data != null) {
			CommonServiceUtil.reportNetQuality(new NetQualityEntity(NetQualityPolicy.BUSINESS, data));
		}
	}

	/**
	 * A non-null state is applied first, so changeState runs its callbacks before the client is
	 * touched. error is remembered for the next WHAT_CLOSE, then the client is called with a 15000
	 * ms argument; an InterruptedException is only logged.
	 */
	private void handleClose(int code, Exception error, ConnectionState2 state) {
		DebugLog.logDebug(TAG, "close : code=" + code + ", error=" + (error != null ? error.getMessage() : error)
				+ " , state=" + (state != null ? state.getType() : state));

		if (state != null) {
			changeState(state);
		}

		if (client != null) {
			if (error != null) {
				lastError = error;
			}
			try {
				client.a(15000L);
			} catch (InterruptedException e) {
				DebugLog.logDebug(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Stores the new state and reacts by type. Type 1 notifies onClosed, lets the retry mode
	 * finish silently and clears both the retry mode and currentEvent. Type 3 passes the connect
	 * flag to onWaiting. Type 4 resets the failure code, drops any delayed failure, notifies
	 * onConnected and hands the parameters to the retry mode.
	 */
	public void changeState(ConnectionState2 newState) {
		DebugLog.logDebug(TAG, "curState=" + newState.getType());
		state = newState;

		switch (state.getType()) {
		case 1:
			final CloseEvent closedState = ((CloseEvent)newState);
			if (executor != null && !executor.isShutdown()) {
				final PushCallback callback = pushListener;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							try {
								callback.onClosed(closedState.getCode(), closedState.getReason());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			if (retryMode != null) {
				retryMode.onClosedSilently(closedState.getCode(), closedState.getReason(), closedState.isRemote());
			}
			setRetryMode(null);
			currentEvent = null;

			break;
		case 2:
			if (executor != null && !executor.isShutdown()) {
				final PushCallback callback = pushListener;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							try {
								callback.onConnecting();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			break;
		case 4:
			final ConnectParamsEvent connectedState = (ConnectParamsEvent)newState;
			int lastRealTimePushState = realTimePushState;
			realTimePushState = 0;
			handler.removeMessages(MessageHandler.WHAT_DELAYED_FAIL);
			HealthStat.getInstance(KGCommonApplication.getContext()).onConnectSuccess();
			DebugLog.logDebug(TAG, "set FailState : lastRealTimePushState=" + lastRealTimePushState
					+ ", curRealTimePushState=" + realTimePushState);

			if (executor != null && !executor.isShutdown()) {
				final PushCallback callback = pushListener;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							try {
								callback.onStateChanged(-1);
								callback.onConnected();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			if (retryMode != null) {
				retryMode.onConnected(connectedState.params);
			}

			break;
		case 5:
			final ServerListEvent quicklyFailedState = ((ServerListEvent)newState);
			// Code 2 (from a 502 pong) skips the onQuicklyFailed callback, but QuicklyRetryMode
			// still gets onRetryFailed.
			if (quicklyFailedState.getCode() != 2) {
				if (executor != null && !executor.isShutdown()) {
					final PushCallback callback = pushListener;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								try {
									callback.onQuicklyFailed();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}

			if (retryMode != null && retryMode instanceof QuicklyRetryMode) {
				((QuicklyRetryMode)retryMode).onRetryFailed(quicklyFailedState.getCode(), quicklyFailedState.getServers());
			}

			break;
		case 3:
			WaitingState waittingState = (WaitingState)newState;
			if (retryMode != null) {
				retryMode.onWaiting(waittingState.isConnect());
			}

			break;
		case 6:
			final SwitchEvent failedState = ((SwitchEvent)newState);
			int failedCode = failedState.getCode();
			HealthStat.getInstance(KGCommonApplication.getContext()).onFailed(failedState.isEnable());

			int lastPushState = realTimePushState;
			// Maps SwitchEvent codes to public failure codes: 2→1, 3→5, 5→4, 1→3, 4→2. Any other
			// code keeps the current value.
			int code;
			if (failedCode == 2) {
				code = 1;
			} else if (failedCode == 3) {
				code = 5;
			} else if (failedCode == 5) {
				code = 4;
			} else if (failedCode == 1) {
				code = 3;
			} else if (failedCode == 4) {
				code = 2;
			} else {
				code = realTimePushState;
			}
			DebugLog.logDebug(TAG, "set FailState : lastRealTimePushState=" + lastPushState);

			// Code 5 is not published at once. The fallback poll starts now, and realTimePushState
			// becomes 5 only after 480000 ms, unless connecting or a forced connectivity start
			// removes WHAT_DELAYED_FAIL first. Messages already queued are not duplicated.
			if (code == 5) {
				if (!handler.hasMessages(MessageHandler.WHAT_FINAL_FAIL)) {
					handler.sendEmptyMessage(MessageHandler.WHAT_FINAL_FAIL);
				}

				if (!handler.hasMessages(MessageHandler.WHAT_DELAYED_FAIL)) {
					Message msg = new Message();
					msg.what = MessageHandler.WHAT_DELAYED_FAIL;
					msg.arg1 = code;
					handler.sendMessageDelayed(msg, 480000L);
					DebugLog.logDebug(TAG, "set FailState : delay code=" + code);
				}
			}

			else {
				realTimePushState = code;
				DebugLog.logDebug(TAG, "set FailState : curRealTimePushState=" + realTimePushState);
			}

			if (executor != null && !executor.isShutdown()) {
				final PushCallback callback = pushListener;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							try {
								callback.onStateChanged(-1);
								callback.onFailed(failedState.getCode(), failedState.isEnable());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			if (retryMode != null) {
				retryMode.onRetryRequested(failedState.getCode(), failedState.isEnable());
			}

			break;
		}
	}

	/**
	 * WHAT_PING, WHAT_CONNECT and WHAT_SWITCH also serve as EventTimeToken types, so a token's
	 * type is the message it is delivered as.
	 */
	public class MessageHandler extends Handler {
		private static final int WHAT_CREATE_ASYNC = 12;
		private static final int WHAT_SHUTDOWN = 13;
		private static final int WHAT_CONNECT = 4;
		private static final int WHAT_DELAYED_FAIL = 10;
		private static final int WHAT_SWITCH = 5;
		private static final int WHAT_FINAL_FAIL = 11;
		private static final int WHAT_PING = 0;
		private static final int WHAT_PONG = 1;
		private static final int WHAT_CLOSE = 7;
		private static final int WHAT_FORCE_CLOSE = 6;
		private static final int WHAT_MSG_RESPONSE = 8;
		private static final int WHAT_TAG_SUBSCRIBE = 9;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_PING:
				handlePing((EventTimeToken)msg.obj);

				break;
			case WHAT_PONG:
				// Pongs from a replaced client are dropped.
				if (client != null && msg.obj == client) {
					handlePong(msg.arg1);

				}
				break;
			case WHAT_CONNECT:
				handleConnect((EventTimeToken)msg.obj);
				break;
			case WHAT_SWITCH: {
				// Restarts the connection. Unless this is the first start, the old connection is
				// closed after setRetryMode(null), so the old retry mode hears nothing of it. Then
				// a new SwitchServerRetryMode is installed with the gateway hosts. The state
				// becomes WaitingState(0, true), or SwitchEvent(2, false) in offline mode.
				StartEvent startEvent = (StartEvent)msg.obj;
				DebugLog.logDebug(TAG, "start startEvent=" + startEvent + ", curState=" + getState());

				if (startEvent != null && startEvent.equals(currentEvent)) {
					currentEvent.setHandled(true);

					// A forced connectivity start cancels a pending code-5 failure and arms
					// networkReadyPending for the next network_has_ready broadcast.
					if (startEvent.force && startEvent.startType == 1) {
						handler.removeMessages(WHAT_DELAYED_FAIL);
						networkReadyPending = true;
					}

					if (startEvent.isFirst) {
						changeState(new RestartState());
					}

					if (startEvent.startType == 1) {
						realTimePushState = 0;
						if (executor != null && !executor.isShutdown()) {
							final PushCallback callback = pushListener;
							executor.execute(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										try {
											callback.onStateChanged(-1);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					}

					DebugLog.logDebug(TAG, "active start");
					if (!startEvent.isFirst) {
						removeMessages(WHAT_FORCE_CLOSE);
						cancelEvent(currentEvent);
						// A waiting retry mode that is not keep-alive is closed into
						// ServerListEvent(3); otherwise the connection closes into RestartState.
						if (state instanceof WaitingState && retryMode != null && !retryMode.isKeepAlive()) {
							setRetryMode(null);
							handleClose(1006, null, new ServerListEvent(3));
						} else {
							setRetryMode(null);
							handleClose(1006, null, new RestartState());
						}
					}
					// Clearing client makes every queued pong, close and response from the old
					// client fail its identity check.
					client = null;

					setRetryMode(new SwitchServerRetryMode(CommonServiceUtil.getNetgateHosts(), PushManager2.this));
					if (NetworkUtils.isOfflineMode(context)) {
						DebugLog.logDebug(TAG, "is offlinemode=true");
						changeState(new SwitchEvent(2, false));
					} else {
						changeState(new WaitingState(0, true));
					}

					// Stale messages are purged only after the new state is set; a first start has
					// no old connection to purge.
					if (!startEvent.isFirst) {
						removeMessages(WHAT_CLOSE);
						removeMessages(WHAT_PONG);
						removeMessages(WHAT_MSG_RESPONSE);
						removeMessages(WHAT_SWITCH);
					}

				} else {
					DebugLog.logDebug(TAG, "handle START abandon");
				}

				break;
			}
			case WHAT_FORCE_CLOSE: {
				// Ignored once closed, so repeated close requests do nothing.
				if (getState() == 1) {
					DebugLog.logDebug(TAG, "CLOSE abandon for ClsoedState");
				} else {
					com.zaltatro.common.push.connection.ConnectionState closeAction = (com.zaltatro.common.push.connection.ConnectionState)msg.obj;

					int closeCode = closeAction.code;
					Exception error = closeAction.error;
					ConnectionState2 state = closeAction.state;

					handleClose(closeCode, error, state);
				}

				break;
			}
			case WHAT_CLOSE: {

				final ConnectionReport closeDetail = (ConnectionReport)msg.obj;
				// Only the current client's close is processed, and only in states 3 and 4.
				if (client == closeDetail.client && (getState() == 3
						|| getState() == 4)) {
					int code = closeDetail.code;
					String reason = closeDetail.reason;
					boolean remote = closeDetail.remote;
					String closeScene;

					lastError = closeDetail.error != null ? closeDetail.error
							: lastError;

					String networkType = NetworkUtils.getNetworkName(context);
					// With no known network the close is reported as 40001, and freqCount and
					// lastError are reset, so the drop counts neither toward frequency nor as a
					// reported failure.
					if ("unknown".equals(networkType)) {
						code = 40001;
						freqCount = 0;
						lastError = null;
					}

					// closeScene starts as the default text for the code, or the reason if there
					// is none. Code 1000 prefers the reason, and other codes take the "error"
					// field of a JSON reason. A non-JSON reason containing "html" becomes the
					// scene and sets code 40002. The result is capped at 100 characters.
					String defaultResaon = ExceptionEntityFactory.getErrorMessage(code);
					closeScene = TextUtils.isEmpty(defaultResaon) ? reason : defaultResaon;

					try {
						if (code == 1000) {
							if (!TextUtils.isEmpty(reason)) {
								closeScene = reason;
							} else {
								closeScene = defaultResaon;
							}
						} else {
							if (!TextUtils.isEmpty(reason)) {
								JSONObject obj = new JSONObject(reason);
								closeScene = obj.optString("error", closeScene);

							}
						}
					} catch (JSONException e) {
						DebugLog.logDebug(TAG, "onClose reason is not json");

						String lowCaseReason = reason.toLowerCase();
						if (!TextUtils.isEmpty(lowCaseReason) && lowCaseReason.contains("html")) {
							closeScene = reason;
							code = 40002;
						}
					} finally {
						if (closeScene != null && closeScene.length() > 100) {
							closeScene = closeScene.substring(0, 100);
						}
					}

					DebugLog.logDebug(TAG, "onClose code=" + code + ", closeScene=" + closeScene
							+ ", remote=" + remote + ", error=" + (lastError != null));

					cancelEvent(currentEvent);
					// A failure is reported only from state 3 and never for a TokenException. It
					// also needs an error or a code other than 1000, 1005, 40003 or 40001, so a
					// 40003 close without error is not reported.
					if (client != null && !(state instanceof ConnectParamsEvent) && ((lastError != null
							|| (code != 1000 && code != 1005
							&& code != 40003
							&& code != 40001))
							&& !(lastError instanceof TokenException))) {
						reportNetQuality(client, false, closeDetail.latency, lastError);
					}

					if (retryMode != null) {
						// timeGap is the time since the last pong and is passed only in state 4: a
						// last pong at 40000 and a close at 100000 give 60000.
						long timeGap = SystemClock.elapsedRealtime() - lastPongTime;
						retryMode.onError(code, closeScene, lastError,
								getState() == 4
									? timeGap : 0);

						retryMode.onClosed(code, closeScene, remote, lastError,
								getState() == 4
								? timeGap : 0);
					}

					// Per-connection values are reset however the close went.
					lastError = null;
					pingFailCount = 0;
					serverId = null;
					if (getState() == 1 && (code == 1000
							|| code == 1005)) {

						DebugLog.logDebug(TAG, "normal closed in protcol");
					}
				}

				break;
			}
			case WHAT_MSG_RESPONSE: {
				ResponseReport connectedDetail = (ResponseReport)msg.obj;

				// 处理连接之后
				if (client != null && client == connectedDetail.client) {
					handleConnected(connectedDetail.json, connectedDetail.latency);
				}

				break;
			}
			case WHAT_TAG_SUBSCRIBE:
				// Only the timeouts queued by sendTagMessage carry arg1 3.
				if (msg.arg1 == 3) {
					TagMessage tagMessage = (TagMessage)msg.obj;
					TagMessage lastTag = tagMessages.get(tagMessage.getCode());
					DebugLog.logDebug(TAG, "tag timeout for " + lastTag);

					// Acts only if that same request is still stored, unanswered and the socket is
					// open. A resent or answered tag lets the old timeout pass.
					if (lastTag != null && lastTag.getRequestId().equals(tagMessage.getRequestId())
							&& !lastTag.isHandled() && isOpen()) {
						handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);

						Message.obtain(handler, MessageHandler.WHAT_FORCE_CLOSE, new com.zaltatro.common.push.connection.ConnectionState(
								1006, new ReconnectException("Tag订阅超时"), null)).sendToTarget();
					}
				}

				break;
			case WHAT_DELAYED_FAIL: {
				// Publishes the deferred failure code from arg1 and reports it through onFailed.
				int pushState = realTimePushState;
				realTimePushState = msg.arg1;
				if (executor != null && !executor.isShutdown()) {
					final PushCallback callback = pushListener;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								try {
									callback.onStateChanged(-1);
									callback.onFailed(realTimePushState, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				DebugLog.logDebug(TAG, "delay set FailState : lastRealTimePushState=" + pushState
						+ ", curRealTimePushState=" + realTimePushState);
				break;
			}
			case WHAT_FINAL_FAIL:
				// Polls on the executor and posts any result back to the handler as a poll-sourced
				// message. The poll then re-arms itself every pingInterval, removing any duplicate
				// first so only one poll timer exists.
				if (executor != null && !executor.isShutdown()) {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							PollPushClient poll = new PollPushClient();
							UserMessage userMessage = poll.requestPullMessages();
							DebugLog.logDebug(TAG, "poll pushMessage=" + userMessage);
							if (userMessage != null) {
								userMessage.setFromType(2);
								
								handler.post(() -> handlePushMessage(userMessage));
								
							}
							

						}
					});
				}
				this.removeMessages(MessageHandler.WHAT_FINAL_FAIL);
				this.sendEmptyMessageDelayed(MessageHandler.WHAT_FINAL_FAIL, pingInterval);
				break;
			case WHAT_CREATE_ASYNC: {
				// Allowed only from a closed state. Creates the host blacklist and registers the
				// screen, connectivity and schedule receivers. Then it posts the first start
				// event: isFirst, type 0, no delay.
				if (!(state instanceof CloseEvent)) {

					DebugLog.logDebug(TAG, "active start refused for !ClosedState");
					return;
				}

				heartbeat = new HostBlacklist(pingInterval);
				freqCount = 0;

				IntentFilter heartBeatFilter = new IntentFilter();
				heartBeatFilter.addAction(Intent.ACTION_SCREEN_ON);
				heartBeatFilter.addAction(Intent.ACTION_SCREEN_OFF);
				BroadcastHelper.registerGlobalReceiver(screenReceiver, heartBeatFilter);

				IntentFilter netIntentFilter = new IntentFilter();
				netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				netIntentFilter.addAction("com.zaltatro.android.action.network_has_ready");
				BroadcastHelper.registerReceiver2(networkReceiver, netIntentFilter);

				IntentFilter schduleIntent = new IntentFilter(ACTION_SCHEDULE_EVENT);
				BroadcastHelper.registerLocalReceiver(scheduleReceiver, schduleIntent);

				postStartEvent(true, 0, false, 0L);

				break;
			}
			case WHAT_SHUTDOWN:
				DebugLog.logDebug(TAG, "active close");

				// Refused when already closed. Undoes startup and closes with CloseEvent(1000),
				// which in changeState clears the retry mode and currentEvent. It then starts the
				// fallback poll if none is queued.
				if (state != null && (state instanceof CloseEvent)) {
					DebugLog.logDebug(TAG, "active close refused for ClosedState");
					return;
				}

				heartbeat.clear();
				stickyDropped = false;

				BroadcastHelper.unregisterGlobalReceiver(screenReceiver);
				BroadcastHelper.unregisterReceiver2(networkReceiver);
				BroadcastHelper.unregisterLocalReceiver(scheduleReceiver);

				handler.removeMessages(MessageHandler.WHAT_FORCE_CLOSE);
				handler.removeMessages(MessageHandler.WHAT_CONNECT);

				Message.obtain(handler, MessageHandler.WHAT_FORCE_CLOSE, new com.zaltatro.common.push.connection.ConnectionState(
						1000, null, new CloseEvent(
								1000,
								ExceptionEntityFactory.getErrorMessage(1000),
								false))).sendToTarget();

				HealthStat.getInstance(KGCommonApplication.getContext()).onStop();
				if (!handler.hasMessages(WHAT_FINAL_FAIL)) {
					handler.sendEmptyMessage(WHAT_FINAL_FAIL);
				}

				break;
			}
		}

	}

	/**
	 * Whether the sticky connectivity broadcast after registration has already been skipped; see
	 * postStartEvent.
	 */
	private boolean stickyDropped = false;

	/**
	 * Handles alarm broadcasts under a wake lock held only for the hand-off. It rebuilds the
	 * EventTimeToken from the extras and forwards ping and connect tokens to the handler. The
	 * handler compares each token with currentEvent, so a stale alarm does nothing.
	 */
	private BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				acquireWakeLock();
				String action = intent.getAction();
				if (ACTION_SCHEDULE_EVENT.equals(action)) {
					EventTimeToken timeToken = new EventTimeToken(intent.getExtras());
					DebugLog.logDebug(TAG, "event receiver : type=" + timeToken.type
							+ ", thread=" + Thread.currentThread().getName());

					switch (timeToken.type) {
					case MessageHandler.WHAT_PING:
					case MessageHandler.WHAT_CONNECT:
						Message.obtain(handler, timeToken.type, timeToken).sendToTarget();

						break;
					}
				}

			} finally {
				releaseWakeLock();
			}

		}
	};

	/**
	 * A connectivity broadcast with a connected active network requests a forced type-1 start. The
	 * network-ready broadcast restarts with type 6 only after a forced start has armed
	 * networkReadyPending.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		private long lastTime = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (context != null) {
					try {
						ConnectivityManager cm = (ConnectivityManager)context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (cm != null) {
							NetworkInfo netInfo = cm.getActiveNetworkInfo();
							if (netInfo != null && netInfo.isConnected()) {
								PushManager2.this.start(1, true, lastTime);
							}
						}
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}

				}
			} else if (action.equals("com.zaltatro.android.action.network_has_ready")) {
				if (networkReadyPending) {
					DebugLog.logDebug("NetworkChangeReceiver", "network ready");
					networkReadyPending = false;
					PushManager2.this.start(6, false, 0L);
				}
			}
		}
	};

	/**
	 * Applies screen changes on the handler thread: screenState becomes 0 for on and 1 for off,
	 * and the retry mode is told. On screen-on, a pending event is cancelled and rescheduled with
	 * no delay, keeping its StartEvent fields. currentEvent is cleared first, so acceptEvent takes
	 * the copy without a canFollow check. Example: a ping due in 5 minutes on an alarm fires
	 * immediately.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						screenState = !Intent.ACTION_SCREEN_ON.equals(intent.getAction())
								? 1L : 0L;

						DebugLog.logDebug(TAG, "screen on=" + (screenState == 0L));
						if (screenListener != null) {
							screenListener.onScreenChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
						}

						if (screenState == 0L
								&& currentEvent != null
								&& !currentEvent.isHandled()) {
							DebugLog.logDebug(TAG, "event(" + currentEvent.type + "), quickly dispatch");

							cancelEvent(currentEvent);
							EventTimeToken event = null;
							if (currentEvent instanceof StartEvent) {
								StartEvent startEvent = (StartEvent)currentEvent;
								event = new StartEvent(
										startEvent.isFirst,
										startEvent.startType, startEvent.force,
										new EventTimeToken(currentEvent.type, 0L));
							} else {
								event = new EventTimeToken(currentEvent.type, 0L);
							}

							currentEvent = null;
							scheduleEvent(event);
						}
					}
				});
			}
		}
	};

	/**
	 * Every acquire here is paired with a release in a finally block.
	 */
	private void acquireWakeLock() {
		DebugLog.logDebug(TAG, "ack wake lock");
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		DebugLog.logDebug(TAG, "release wake lock");
		wakeLock.release();
	}

	/**
	 * Accepts every frame; the payload is checked only when the pong code is parsed.
	 */
	private boolean isPongValid(org.a.d.d pong) {
		return true;
	}

}
