package com.zaltatro.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of KGMessageService: login state and push start and release.
 * Hand-written like TagOperationCallback; the stub attaches itself, so asInterface hands back the
 * object living in this process (the services run in the app's process).
 */
public interface MessageServiceApi extends IInterface {

    void onReserved() throws RemoteException;

    void onLoginSuccess() throws RemoteException;

    void onLogout() throws RemoteException;

    void initPush() throws RemoteException;

    void releasePush() throws RemoteException;

    abstract class MessageServiceApiStub extends Binder implements MessageServiceApi {
        private static final String DESCRIPTOR = "com.zaltatro.common.service.MessageServiceApi";

        public MessageServiceApiStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageServiceApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof MessageServiceApi ? (MessageServiceApi) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
