/*
 * Turns the numeric state of each StateDispatcher message into one PlaybackStateListener call,
 * passing on the what, extra and data fields where the callback takes them. The numbers match
 * those sent by BasePlayerManager.dispatchState.
 */
package com.zaltatro.common.player.control;

import android.os.RemoteException;

public class PlayerListenerDispatcher extends StateDispatcher<PlaybackStateListener> {

	@Override
	protected void onDispatch(PlaybackStateListener listener, StateDispatcher<PlaybackStateListener>.StateMessage msg) throws RemoteException {
		switch(msg.state){
		case 1:
			if (listener != null) {
				listener.onStart();
			}
			break;
		case 2:
			if (listener != null) {
				listener.onResume();
			}
			break;
		case 3:
			if (listener != null) {
				listener.onPlaying();
			}
			break;
		case 4:
			if (listener != null) {
				listener.onPause();
			}
			break;
		case 5:
			if (listener != null) {
				listener.onError(msg.what, msg.extra);
			}
			break;
		case 6:
			if (listener != null) {
				listener.onCompletion();
			}
			break;
		case 7:
			if (listener != null) {
				// A null data field selects onInfo and a non-null one selects onInfoWithData,
				// matching the overload that notifyInfo chose.
				if (msg.data == null) {
					listener.onInfo(msg.what, msg.extra);
				} else {
					listener.onInfoWithData(msg.what, msg.extra, msg.data);
				}
			}
			break;
		case 8:
			if (listener != null) {
				listener.onPrepared();
			}
			break;
		case 9:
			if (listener != null) {
				listener.onSeekComplete();
			}
			break;
		case 10:
			if (listener != null) {
				// Buffering progress arrives in extra, not what.
				listener.onBuffering(msg.extra);
			}
			break;
		case 11:
        	if(listener != null){
        		// State 11 carries the width in what and the height in extra.
        		listener.onVideoSizeChanged(msg.what, msg.extra);
        	}
			break;
		case 12:
			if (listener != null) {
				listener.onSwitchTrack();
			}
			break;
		// Any other state, such as 13, is dropped without a callback.
		default:break;
		}
		
	}

}
