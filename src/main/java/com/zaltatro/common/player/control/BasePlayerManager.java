/*
 * Drives one KGPlayer for a single track and turns its callbacks into numbered state messages on a
 * PlayerListenerDispatcher. The player, its adapter and a VolumeFader are created lazily through
 * ensurePlayerReady, which pause, start and the query methods call before touching player. The
 * constructor registers the instance with PlayControl, and start claims ownership through
 * PlayControl and PlayerOwner. A prepared event starts playback by itself only when autoPlay is
 * set and this instance is the current owner. Subclasses hook in through onPreparedNoAutoPlay,
 * onSwitchTrack, onBeforeSwitch and onPlayCurrent.
 */
package com.zaltatro.common.player.control;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.PlayControl;
import com.zaltatro.common.player.PlayerOwner;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerEngine;
import com.zaltatro.common.player.kgplayer.adapter.DirectPlayerAdapter;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;
import com.zaltatro.common.player.kgplayer.adapter.ProxyPlayerAdapter;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskScheduler;

/**
 * 播放器管理基类（单曲）
 *
 */
public class BasePlayerManager implements PlayerEventObserver,
		PlayerCallback {
	private static String logTag = "BasePlayerManager";
	/**
	 * Stays null until the native library loads and KGPlayerEngine.create returns a player; while
	 * it is null, each ensurePlayerReady call tries again.
	 */
	protected KGPlayer player;
	protected PlaybackAdapter playerAdapter;
	/**
	 * 收到prepared消息后，检查该标志是否设置，如果设置，play
	 */
	private boolean autoPlay = false;
	protected boolean started = false;

	/**
	 * Forwards every KGPlayer event to the matching notify or handle method of this class; onError
	 * drops the detail string, and onBuffering drops the seconds value.
	 */
	protected KGPlayer.AllListener playerListener = new KGPlayer.AllListener() {
		@Override
		public void onSeekComplete(KGPlayer player) {
			DebugLog.logDebug(logTag, "onSeekComplete");
			BasePlayerManager.this.notifySeekComplete();
		}

		@Override
		public void onInfo(KGPlayer mediaPlayer, int what, int extra) {
			DebugLog.logDebug(logTag, "onInfo what = " + what + ", extra = "
					+ extra);
			BasePlayerManager.this.notifyInfo(what, extra, null);
		}

		@Override
		public void onInfo(KGPlayer mediaPlayer, int what, int extra, String msg) {
			DebugLog.logDebug(logTag, "onInfo what = " + what + ", extra = "
					+ extra + ", data = " + msg);
			BasePlayerManager.this.notifyInfo(what, extra, msg);
		}

		@Override
		public void onError(KGPlayer mediaPlayer, int what, int extra, String detail) {
			DebugLog.logDebug(logTag, "onError what = " + what + ", extra = "
					+ extra);
			BasePlayerManager.this.notifyError(what, extra);
		}

		@Override
		public void onCompletion(KGPlayer mediaPlayer) {
			DebugLog.logDebug(logTag, "onCompletion");
			BasePlayerManager.this.handleCompletion();
		}

		@Override
		public void onPrepared(KGPlayer mediaPlayer) {
			DebugLog.logDebug(logTag, "onPrepared");
			BasePlayerManager.this.handlePrepared();
		}

		@Override
		public void onProgress(KGPlayer mediaPlayer, int progress) {
			BasePlayerManager.this.notifyBuffering(progress);
		}

		@Override
		public void onBuffering(KGPlayer mediaPlayer, int percent, int seconds) {
			BasePlayerManager.this.notifyBuffering(percent);
		}

		@Override
		public void onEnd(KGPlayer mediaPlayer) {
			// the end of playback is told through onCompletion
		}
	};

	/**
	 * Created in the constructor; the states sent are 1 start, 2 resume, 3 playing, 4 pause, 5
	 * error, 6 completion, 7 info, 8 prepared, 9 seek complete and 10 buffering, which
	 * PlayerListenerDispatcher maps to listener callbacks.
	 */
	protected PlayerListenerDispatcher statusNotifier;

	public BasePlayerManager() {
		PlayControl.getInstance().registerMember(this);
		// 暂停后的延时任务，开始播放时取消
		idleTimer = TaskScheduler.getInstance().createTask();
		statusNotifier = new PlayerListenerDispatcher();
	}

	protected void initPlayer() {
		DebugLog.logDebug(logTag, "initPlayer()");

		// The library load is tried only while player is still null, so an existing player is
		// never replaced.
		if (player == null && LibraryManager.loadLibrary()) {
			player = KGPlayerEngine.create(KGCommonApplication.getAppContext());
		}
		if (player != null) {
			player.setListeners((KGPlayer.CompositeListener) playerListener);

			createPlayerAdapter();
		}
		// The fader is built even when player is null, because VolumeFader skips its setVolume
		// calls on a null player; it gets the main looper, so fade steps run on the main thread.
		fadeController = new VolumeFader(KGCommonApplication.getAppContext(),
				KGCommonApplication.getAppContext().getMainLooper(),player);
	}

	protected void createPlayerAdapter() {
		// An ended player gets a DirectPlayerAdapter over the engine and any other player gets a
		// ProxyPlayerAdapter; each cast throws ClassCastException if player is not of that type.
		if (player.isEnded()) {
			playerAdapter = new DirectPlayerAdapter(
					(com.zaltatro.common.player.kgplayer.KGPlayerEngine) player);
		} else {
			playerAdapter = new ProxyPlayerAdapter(
					(com.zaltatro.common.player.kgplayer.PlayerBase) player);
		}
	}

	/**
	 * 确保播放器已初始化
	 * @return 播放器是否可用
	 */
	protected boolean ensurePlayerReady() {
		// Returns false only when player is still null after initPlayer, for example when the
		// library failed to load.
		boolean ready = true;
		if (player == null) {
			// initPlayer runs under the class lock, which every instance shares, so first-time
			// setup in different managers never runs at once.
			synchronized (BasePlayerManager.class) {
				initPlayer();
			}
			if (player == null) {
				ready = false;
			}
		}
		return ready;
	}

	public void pause() {
		DebugLog.logDebug(logTag, "pause");

		if (ensurePlayerReady()) {
			// Clearing autoPlay keeps a later prepared event from restarting playback through
			// handlePrepared.
			setAutoPlay(false);
			// One-minute delay (60000 ms); start cancels it before playing again.
			idleTimer.schedule(60000L);
			// Fade type 2 lowers the volume, and fadeOutListener calls stopPlayback once the
			// volume reaches 0.
			if (useFade){
				// 渐出后再暂停
				fadeController.startFadeWithListener(2,
						fadeOutListener);
			}
			else{
				player.stopPlayback();
			}
		}
		// State 4 (onPause) is sent even when no player could be created.
		if(statusNotifier!=null){
			statusNotifier.dispatchState(4);
		}
	}


	/**
	 * 启动播放
	 */
	public void start() {
		// takeOwnership runs first so other members are asked to stop and this one becomes the
		// current owner before playback starts.
		takeOwnership();
		DebugLog.logDebug(logTag, "start");
		// Playback starts only when a player exists, isPlaying is false, and autoPlay is not set
		// together with isOnlineSource returning true.
		if (ensurePlayerReady() && !isPlaying()
				&& !(isOnlineSource() && isAutoPlay())) {
			idleTimer.cancel();
			player.start();
			if (useFade){
				// Fade type 1 raises the volume in 0.1 steps up to 1.0.
				fadeController.startFade(1);
			}
			if (statusNotifier != null) {
				// States 2 and then 3 reach listeners as onResume followed by onPlaying.
				statusNotifier.dispatchState(2);
				statusNotifier
						.dispatchState(3);
			}
		}
	}

	public boolean isPlaying() {
		return ensurePlayerReady() && player != null ? player.isReady() : false;
	}

	public boolean takeOwnership() {
		PlayControl.getInstance().askOtherStop(this);
		PlayerOwner.getInstance().pushOwner(getPlayerId());
		// Always returns true.
		return true;
	}

	public boolean isCurrentPlayer() {
		// Compares ints, so an owner matches when the pushed id equals this instance's hashCode.
		return PlayerOwner.getInstance().getCurrentOwner() == getPlayerId();
	}

	/**
	 * Armed by pause with a 60000 ms delay and cancelled by start.
	 */
	private TaskScheduler.ScheduledTask idleTimer;

	public int getPlayerId() {
		return hashCode();
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean isAutoPlay) {
		autoPlay = isAutoPlay;
	}

	/**
	 * Returns player.getCurrentPosition(), or 0 when no player can be created.
	 */
	public int getCurrentPosition() {
		return ensurePlayerReady() ? player.getCurrentPosition() : 0;
	}

	public boolean isOnlineSource() {
		return ensurePlayerReady() ? player.isPlaying() : false;
	}

	protected void notifySeekComplete() {
		if (statusNotifier != null) {
			statusNotifier
					.dispatchState(9);
		}
	}

	protected void notifyInfo(int what, int extra, String msg) {
		if (statusNotifier != null) {
			// A null msg selects the three-argument dispatch, so listeners get onInfo rather than
			// onInfoWithData.
			if (msg == null) {
				statusNotifier.dispatchState(
						7, what, extra);
			} else {
				statusNotifier.dispatchState(
						7, what, extra, msg);
			}
		}
		// After the generic info state, what 0 also sends state 1 (onStart) and what 1 sends state
		// 2 (onResume); other codes send only the info state.
		switch (what) {
		case 0:
			if (statusNotifier != null) {
				statusNotifier
						.dispatchState(1);
			}
			break;
		case 1:
			if (statusNotifier != null) {
				statusNotifier.dispatchState(2);
			}
			break;
		}
	}

	protected void notifyError(int what, int extra) {
		if (statusNotifier != null) {
			statusNotifier.dispatchState(5,
					what, extra);
		}
	}

	protected void handleCompletion() {
		// Clears autoPlay before state 6; QueuePlayerManager calls this and then moves to the next
		// item.
		setAutoPlay(false);
		if (statusNotifier != null) {
			statusNotifier.dispatchState(6);
		}
	}

	protected void handlePrepared() {
		if (statusNotifier != null) {
			// States 2 and then 8 reach listeners as onResume and then onPrepared.
			statusNotifier.dispatchState(2);
			statusNotifier.dispatchState(8);
		}
		// With autoPlay set and this instance the owner, start runs; with autoPlay set but another
		// owner, nothing runs; without autoPlay, the onPreparedNoAutoPlay hook runs.
		if (isAutoPlay() && isCurrentPlayer()) {
			DebugLog.logDebug(logTag, "autoPlay");
			start();
		} else if (!isAutoPlay()) {
			onPreparedNoAutoPlay();
		}
	}

	protected void onPreparedNoAutoPlay() {

	}

	protected void notifyBuffering(int progress) {
		if (statusNotifier != null) {
			// The progress goes in extra with what set to 0, because the dispatcher reads extra
			// for state 10.
			statusNotifier.dispatchState(10,
					0, progress);
		}
	}

	protected void onSwitchTrack() {
	}

	protected void onBeforeSwitch(boolean isUser) {
	}

	@Override
	public void onStopRequested(PlayControl controller) {
        DebugLog.logDebug(logTag, "getPlayStatus() = "
                + getCurrentPosition());
		// Pauses only when the player is prepared: isPlaying() reports player.isReady().
		if (isPlaying()) {
			pause();
		}
	}

	/**
	 * When true, pause and start go through fadeController, which only initPlayer creates, so the
	 * fade paths need initPlayer to have run.
	 */
	protected boolean useFade = false;
	protected VolumeFader fadeController = null;
	private VolumeFader.FadeListener fadeOutListener = new VolumeFader.FadeListener() {
		@Override
		public void onFadeEnd() {
			// Runs only when a fade-out reaches its end; a cancelled fade calls onFadeCancel,
			// which does nothing, so playback is not stopped.
			player.stopPlayback();
		}

		@Override
		public void onFadeCancel() {
		}
	};
	private VolumeFader.FadeListener fadeInListener = new VolumeFader.FadeListener() {
		@Override
		public void onFadeEnd() {
			player.pausePlayback();
		}

		@Override
		public void onFadeCancel() {
		}
	};
	
	protected void onPlayCurrent() {
		
	}

}
