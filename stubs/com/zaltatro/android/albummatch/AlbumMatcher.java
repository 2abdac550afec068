/*
 * Stand-in for the album matching client. It would send the local songs that lack album details
 * to the album-match server, whose protocol the code does not show, and report when it is done.
 * With no such server, no song can be matched: startCheck reports on a background thread that
 * there is no list of songs to match (isNeedMatchMusicsNull = true), so the caller keeps its albums
 * as they are.
 */
package com.zaltatro.android.albummatch;

public class AlbumMatcher {

	public interface Callback {
		void onCheckFinished(boolean isNeedMatchMusicsNull);
	}

	private final Callback callback;

	public AlbumMatcher(Callback callback) {
		this.callback = callback;
	}

	public void startCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onCheckFinished(true);
			}
		}, "album-match").start();
	}
}
