/*
 * Ramps a KGPlayer's volume up or down in 0.1 steps, using a Handler that reposts itself every
 * stepIntervalMs. startFadeWithListener stores the direction and listener, cancels any listener
 * being replaced, and posts the first step only if no fade is running. Each step moves, clamps and
 * applies the volume, subject to the PlayerStateUtil checks. At 0 or at the maximum, it stops
 * reposting and calls onFadeEnd. callbackLock orders starts against steps, and stateLock guards
 * the direction and listener.
 */
package com.zaltatro.common.player.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.utils.DebugLog;

/**
 * 
 * 音频渐入/渐出控制器，fadeType 1 为渐入，其余为渐出
 * 
 */
public class VolumeFader {
	private static String logTag = "MediaFadeInAndOut";
	/**
	 * 1 fades in; any other value fades out.
	 */
	private int fadeDirection = 1;

	// 音量渐变相关参数
	private float currentVolume = 0; // 当前音量
	private float volumeStep = 0; // 每步音量的变化值
	private float maxVolume = 0; // 最大音量
	/**
	 * setFadeTime(500) gives 50 ms, so a full 1.0-to-0 ramp of ten 0.1 steps takes about 500 ms.
	 */
	private int stepIntervalMs = 0; // 每步之间间隔的毫秒数
	private KGPlayer player = null;
	private FadeListener fadeListener = null;
	private byte[] stateLock = new byte[0];
	private byte[] callbackLock = new byte[0];
	/**
	 * Keeps a single step chain: a start posts a message only when this is false, and the final
	 * step clears it.
	 */
	private boolean fadeRunning = false;
	private long lastTickTime = 0;
	private FadeHandler handler = null;
	private Context context;

	public VolumeFader(Context aContext, Looper aLooper,
			KGPlayer mediaPlayer) {
		handler = new FadeHandler(aLooper);
		this.context = aContext;
		this.player = mediaPlayer;
		//初始化最大音量
		initMaxVolume();
		//每个步骤之间递减或递增的音量
		volumeStep = 0.1f;
		//设置音量调节的时间
		setFadeTime(500);
		// Starting at full volume means a first fade-in ends on its first step: 1.0 + 0.1 reaches
		// the maximum, and the value is clamped to 1.0.
		currentVolume = maxVolume;
	}
	
	private void initMaxVolume(){
		maxVolume = 1.0f;
	}

	public void startFade(int fadeType) {
		startFadeWithListener(fadeType, null);
	}

	/**
	 * Integer division splits the time across 10 steps, so 505 also gives 50 ms.
	 */
	public void setFadeTime(int fadeTime){
		stepIntervalMs = fadeTime / 10;
	}
	
	/**
	 * A new start replaces the direction and listener mid-fade and continues from the current
	 * volume; the replaced listener gets onFadeCancel while callbackLock is held.
	 */
	public void startFadeWithListener(int fadeType, FadeListener listener) {
		FadeListener tListener = null;
			synchronized (callbackLock) {
				tListener = fadeListener;
				setFadeState(fadeType, listener);
				if (tListener != null) {
					tListener.onFadeCancel();
				}
				if (fadeRunning == false) {
					lastTickTime = SystemClock.uptimeMillis();
					handler.sendEmptyMessageDelayed(1, stepIntervalMs);
					fadeRunning = true;
				}
			}
	}

	public void setFadeState(int direction, FadeListener listener) {
		synchronized (stateLock) {
			fadeDirection = direction;
			fadeListener = listener;
		}
	}

	private class FadeHandler extends Handler {
		
		public FadeHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//提高线程优先级
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				
				// Process.setThreadPriority with no thread id applies to the thread running the
				// constructor's looper.
				int tDir = 0;
				boolean tEnd = false;
				FadeListener tListener = null;
				synchronized (callbackLock) {
					synchronized (stateLock) {
						tDir = fadeDirection;
						tListener = fadeListener;
					}
					//距上一步的时间间隔超过 step*5 时直接到达目标音量
					long tTickTime = SystemClock.uptimeMillis();
					int timeInterval = (int) (tTickTime - lastTickTime);
					DebugLog.logInfo(logTag, "FADE 用时 timeInterval = " + timeInterval);
					// A step arriving late, here at least 250 ms after the previous one with 50 ms
					// steps, jumps straight to the target volume.
					if (timeInterval >= stepIntervalMs * 5) {
						if (tDir == 1) {
							currentVolume = maxVolume;
						} else {
							currentVolume = 0;
						}
					}else{
						if (tDir == 1) {
							currentVolume += volumeStep;
						} else {
							currentVolume -= volumeStep;
						}
					}
					// The listener is cleared only if no new start replaced it in the meantime, so
					// a newer listener survives.
					tEnd = currentVolume <= 0 || currentVolume >= maxVolume;
					if (tEnd) {
						fadeRunning = false;
						synchronized (stateLock) {
							if (fadeListener == tListener) {
								fadeListener = null;
							}
						}
					}
				}
				// Float steps can overshoot, for example to about -0.0000001, so the value is
				// pinned to the range 0 to max.
				if (currentVolume <= 0) {
					currentVolume = 0;
				} else if (currentVolume >= maxVolume) {
					currentVolume = maxVolume;
				}

				if (tEnd) {
					// When isRecordCompleted is false the volume is forced to 0; otherwise the
					// computed volume is set unless the second player is playing, in which case
					// the volume is left as it is.
					if(player!=null && !PlayerStateUtil.isRecordCompleted()){
						player.setVolume(0);
					}else if (player != null && !PlayerStateUtil.isSecondaryPlaying()) {
						player.setVolume(currentVolume);
						DebugLog.logDebug(logTag,
								String.format("mCurrentVolume = %s", currentVolume));
					}
					
					// The listener runs outside both locks, so it may start a new fade without
					// blocking.
					if (tListener != null) {
						tListener.onFadeEnd();
						DebugLog.logInfo(logTag, "onFadeEnd");
					}
				} else {
					if(player != null && !PlayerStateUtil.isRecordCompleted()){
						player.setVolume(0);
					}else if (player != null && !PlayerStateUtil.isSecondaryPlaying()) {
						player.setVolume(currentVolume);
						DebugLog.logDebug(logTag,
								String.format("mCurrentVolume = %s", currentVolume));
					}
					// The tick time is refreshed before reposting, so the stall check measures
					// only the delay to the next step.
					lastTickTime = SystemClock.uptimeMillis();
					sendEmptyMessageDelayed(1, stepIntervalMs);
				}
				break;
			}
		}
	}

	/**
	 * onFadeEnd follows the step that reaches 0 or the maximum; onFadeCancel fires when a later
	 * start replaces the listener.
	 */
	public interface FadeListener {
		public void onFadeEnd();

		public void onFadeCancel();
	}

}
