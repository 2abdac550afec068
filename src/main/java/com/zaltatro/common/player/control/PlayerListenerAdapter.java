/*
 * Gives a no-op body to every callback of PlaybackStateListener.PlayerListenerStub, so a subclass
 * overrides only the events it needs.
 */
package com.zaltatro.common.player.control;

import android.os.RemoteException;

/**
 * 播放器监听适配器，对PlaybackStateListener中的接口事件进行空实现
 * 
 *
 */
public class PlayerListenerAdapter extends PlaybackStateListener.PlayerListenerStub{
	@Override
	public void onStart() throws RemoteException {
	}

	@Override
	public void onResume() throws RemoteException {
	}

	@Override
	public void onPlaying() throws RemoteException {
	}

	@Override
	public void onSwitchTrack() throws RemoteException {
	}

	@Override
	public void onPause() throws RemoteException {		
	}

	@Override
	public void onCompletion() throws RemoteException {		
	}

	@Override
	public void onError(int what, int extra) throws RemoteException {	
	}

	@Override
	public void onInfo(int what, int extra) throws RemoteException {		
	}

	@Override
	public void onInfoWithData(int what, int extra, String data) throws RemoteException {		
	}

	@Override
	public void onPrepared() throws RemoteException {		
	}

	/**
	 * Gets the value the dispatcher takes from the extra field of a state-10 message, which
	 * BasePlayerManager fills with buffering progress.
	 */
	@Override
	public void onBuffering(int progress) throws RemoteException {		
	}

	@Override
	public void onSeekComplete() throws RemoteException {		
	}
	
    @Override
    public void onVideoSizeChanged(int width, int height) {

    }
}
