/*
 * Forwards a progress value to a progress listener, if one is set, passing null as the player.
 */
package com.zaltatro.common.player.kgplayer;

public class ProgressNotifier {
	private KGPlayer.ProgressListener listener;

	public void notifyProgress(int percent) {
		if (listener != null) {
			listener.onProgress(null, percent);
		}
	}
}
