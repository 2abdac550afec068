package com.zaltatro.common.player.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of a player's state, told by PlayerListenerDispatcher. Listeners live in the app's
 * process, so the stub is its own binder.
 */
public interface PlaybackStateListener extends IInterface {

    void onStart() throws RemoteException;

    void onResume() throws RemoteException;

    void onPlaying() throws RemoteException;

    void onSwitchTrack() throws RemoteException;

    void onPause() throws RemoteException;

    void onCompletion() throws RemoteException;

    void onError(int what, int extra) throws RemoteException;

    void onInfo(int what, int extra) throws RemoteException;

    void onInfoWithData(int what, int extra, String data) throws RemoteException;

    void onPrepared() throws RemoteException;

    void onBuffering(int progress) throws RemoteException;

    void onSeekComplete() throws RemoteException;

    void onVideoSizeChanged(int width, int height);

    abstract class PlayerListenerStub extends Binder implements PlaybackStateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
