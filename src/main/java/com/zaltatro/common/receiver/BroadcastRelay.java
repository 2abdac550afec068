package com.zaltatro.common.receiver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.content.Intent;

/**
 * Hands a broadcast on to another process's BroadcastDispatcher.
 * Hand-written like TagOperationCallback; the stub attaches itself, so asInterface hands back the
 * object living in this process (the services run in the app's process).
 */
public interface BroadcastRelay extends IInterface {

    void relayBroadcast(Intent intent) throws RemoteException;

    abstract class RelayStub extends Binder implements BroadcastRelay {
        private static final String DESCRIPTOR = "com.zaltatro.common.receiver.BroadcastRelay";

        public RelayStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BroadcastRelay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof BroadcastRelay ? (BroadcastRelay) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
