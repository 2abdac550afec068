package com.zaltatro.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback from the background service to the foreground process: a PlayControl stop request and the carrier status.
 * Hand-written like TagOperationCallback; the stub attaches itself, so asInterface hands back the
 * object living in this process (the services run in the app's process).
 */
public interface CommonCallback extends IInterface {

    void onInstanceCode(int code) throws RemoteException;

    void onSourceChanged(String sourceName) throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    abstract class CommonCallbackStub extends Binder implements CommonCallback {
        private static final String DESCRIPTOR = "com.zaltatro.common.service.CommonCallback";

        public CommonCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CommonCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof CommonCallback ? (CommonCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
