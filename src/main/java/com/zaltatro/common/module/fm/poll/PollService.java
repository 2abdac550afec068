/*
 * Runs background poll and clear jobs while the app is not in the foreground, and paces them by
 * screen state. Each start command reads the screen flag kept by ScreenStateReceiver and the
 * shared idle counter, then decides whether to spawn a PollingThread and a ClearDataThread. Both
 * threads act through the PollBinder created on first bind, which forwards to whatever
 * PollGetDatas a client set. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.zaltatro.common.module.fm.poll;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

public class PollService extends Service {
	private PollBinder binder = null;

	ScreenStateReceiver screenReceiver;
	/**
	 * Counts start commands, not time: with the screen off, a job fires once the counter reaches
	 * this value.
	 */
	private final int pollInterval = 60;  // 轮询间隔
	private final int retryInterval = 5;  // 重试间隔
	private volatile boolean screenOn = true; // 是否开屏
	/**
	 * Advanced only by starts where the screen is off and the app is inactive, and cleared when
	 * the screen turns on.
	 */
	private volatile int idleCounter = 0; // 计数器
	
	public PollService() {
		screenReceiver = null;
	}

	@Override
	public void onCreate() {
		registerScreenReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (idleCounter > pollInterval) { // 重置计数器
			idleCounter = 0;
		}
		boolean appActive = AppUtils.isAppActive(getApplicationContext());
		// Post-increment compares the old value, and short-circuiting skips the increment when the
		// screen is on or the app is active. Example with the screen off: starts that see 0
		// through 59 give false, and the 61st sees 60 and fires, leaving 61. On the next start the
		// reset above turns 61 back to 0, so jobs fire once every 61 starts.
		boolean idleDue = !screenOn && !appActive && (idleCounter++) >= pollInterval;
		
		if (isFmPlaying() && !appActive) { // 仅在FM播放且KuGou不在前台时才轮询
			if (screenOn) { // 屏幕亮时, 立即轮询
				new PollingThread().start();
			} else {
				if (idleDue) { // 屏幕灭时, 以间隔轮询
					new PollingThread().start();
				}
			}
		}
		
		if (!appActive) { // KuGou不在前台时, 清空数据
			if (screenOn) {
				new ClearDataThread().start();
			} else {
				// This shares idleDue with the poll branch above, so the counter advances once
				// per start.
				if (idleDue) { // 屏幕灭时, 以间隔清空数据
					new ClearDataThread().start();
				}
			}
		}
		
		// The system does not restart this service by itself after killing it, so pacing depends
		// on later start commands.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new PollBinder();
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterScreenReceiver();
		super.onDestroy();
	}

	/**
	 * 轮询线程：调用IPollService的fetchData方法
	 *
	 */
	class PollingThread extends Thread {
		public void run() {
			DebugLog.logDebugDefault("polling...");
			// binder is only set in onBind, so before any client binds this thread does nothing.
			if (binder != null) {
				binder.fetchData();
			}
		}
	}
	
	/**
	 * 清空数据线程：调用IPollService的clearData方法
	 *
	 */
	class ClearDataThread extends Thread {
		public void run() {
			if (binder != null) {
				binder.clearData();
			}
		}
	}

	/**
	 * PollService对外接口：实现IPollService接口
	 *
	 */
	public class PollBinder extends IPollService.Stub {
		private PollGetDatas pollData = null;
		@Override
		public void setPollData(PollGetDatas pollGetDatas) {
			pollData = pollGetDatas;
		}

		@Override
		public void fetchData() {
			if (pollData != null) {
				pollData.fetchData();
			}
		}
		
		@Override
		public void clearData(){
			if(pollData != null){
				pollData.clearData();
			}
		}
	}

	/**
	 * 屏幕状态监听：亮-重置计时器, 灭-延长间隔
	 *
	 */
	class ScreenStateReceiver extends BroadcastReceiver {
		String screenOnAction = "android.intent.action.SCREEN_ON";
		String screenOffAction = "android.intent.action.SCREEN_OFF";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(screenOnAction.equals(intent.getAction())){
				screenOn = true;
				idleCounter = 0;
			} else {
				if (screenOffAction.equals(intent.getAction())) {
					screenOn = false;
				}
			}
		}
	}

	private void registerScreenReceiver() {
		if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver();
		}
		IntentFilter screenStatusIF = new IntentFilter();
		screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
		screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
		BroadcastHelper.registerGlobalReceiver(screenReceiver, screenStatusIF);
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			BroadcastHelper.unregisterGlobalReceiver(screenReceiver);
			screenReceiver = null;
		}
	}
	
	/**
	 * 判断FM是否在播放中
	 */
	public boolean isFmPlaying() {
		return KGFmPlaybackServiceUtil.isKGFmPlaying();
	}
}
