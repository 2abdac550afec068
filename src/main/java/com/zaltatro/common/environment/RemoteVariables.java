package com.zaltatro.common.environment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.Bundle;

/**
 * Table of typed variables keyed by int, shared between the processes through GlobalVariableManager.
 * Hand-written like TagOperationCallback; the stub attaches itself, so asInterface hands back the
 * object living in this process (the services run in the app's process).
 */
public interface RemoteVariables extends IInterface {

    void setInt(int key, int value) throws RemoteException;

    int getInt(int key) throws RemoteException;

    void setBoolean(int key, boolean value) throws RemoteException;

    boolean getBoolean(int key) throws RemoteException;

    void setLong(int key, long value) throws RemoteException;

    long getLong(int key) throws RemoteException;

    int size() throws RemoteException;

    VariableMap snapshot() throws RemoteException;

    void restore(VariableMap map) throws RemoteException;

    Bundle getBundle(int key) throws RemoteException;

    void setBundle(int key, Bundle bundle) throws RemoteException;

    void setString(int key, String value) throws RemoteException;

    String getString(int key) throws RemoteException;

    abstract class RemoteVariablesStub extends Binder implements RemoteVariables {
        private static final String DESCRIPTOR = "com.zaltatro.common.environment.RemoteVariables";

        public RemoteVariablesStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteVariables asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteVariables ? (RemoteVariables) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
