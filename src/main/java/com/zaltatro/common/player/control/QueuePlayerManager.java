/*
 * Adds a PlayQueue to the single-track manager. When a track completes, the base handler clears
 * autoPlay and sends the completion state, then playNext advances the queue and calls
 * onPlayCurrent. That either starts the current item through startItem, which is empty here, or
 * first fades out with fadeListener.
 */
package com.zaltatro.common.player.control;

import com.zaltatro.common.utils.DebugLog;

/**
 * 播放器管理，支持队列播放
 *
 */
public abstract class QueuePlayerManager<T> extends BasePlayerManager implements QueuePlayable {
	protected PlayQueue<T> queue;

	public void playNext() {
		onBeforeSwitch(true);
		// moveNext passes the auto flag, so in queue mode 2 the index stays on the same item.
		queue.moveNext();
		DebugLog.logDebug("QueuePlayerManager","autoNext:" + getCurrentIndex());
		onSwitchTrack();
		onPlayCurrent();
	}

	public T getCurrentItem() {
		return queue.getCurrentItem();
	}

	public int getCurrentIndex() {
		return queue.getCurrentIndex();
	}

	@Override
	protected void handleCompletion() {
		super.handleCompletion();
		 playNext();
	}

	public void startItem(T item, boolean newCreate) {
	}

	@Override
	protected void onPlayCurrent() {
		if (useFade){
			// Fade type 2 is a fade-out, and nothing else on this path starts the item, so
			// fadeListener must be set whenever useFade is true.
			fadeController.startFadeWithListener(2,fadeListener);
		}
		else{
			startItem(getCurrentItem(),true);
		}
	}
	
	public VolumeFader.FadeListener fadeListener;

}
