package com.zaltatro.common.push;

import android.os.Binder;
import android.os.RemoteException;

import com.zaltatro.common.push.entity.PushMessage;

/**
 * A module's receiver of pulled pushes, registered with the common service (PushManager keeps one
 * per module). It hands every message, each batch and each pull result to its PushListener.
 */
public class PushCallbackStub extends Binder {

    public interface PushListener {
        void onReceivePushMessages(PushMessage[] pushMessages) throws RemoteException;

        void onReceiveMessage(String messageObject, String sendNumber) throws RemoteException;

        void onResult(boolean succeed) throws RemoteException;
    }

    private final PushListener listener;

    public PushCallbackStub(PushListener listener) {
        this.listener = listener;
    }

    public void onMessage(String message, String sendNo) throws RemoteException {
        listener.onReceiveMessage(message, sendNo);
    }

    public void onBatchMessage(PushMessage[] messages) throws RemoteException {
        listener.onReceivePushMessages(messages);
    }

    public void onPullResult(boolean result) throws RemoteException {
        listener.onResult(result);
    }
}
