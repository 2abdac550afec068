/*
 * Defines a two-call binder interface that pushes a key/value pair or removes a key across
 * processes, together with its server and client halves. IPreferenceStub is subclassed on the
 * receiving side and turns incoming transactions back into putValue and removeValue calls.
 * IPreferenceProxy writes the same calls into Parcels on the calling side. asInterface picks
 * between the two: an object in the same process is returned directly, and a remote binder is
 * wrapped in a proxy. Both halves must agree on the descriptor, the transaction codes and the
 * order in which arguments and results are written.
 */
package com.zaltatro.common.preferences.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPreference extends IInterface {
    void putValue(String key, String value) throws RemoteException;
    boolean removeValue(String key) throws RemoteException;
    
    public static abstract class IPreferenceStub extends Binder implements IPreference {
        /**
         * The proxy writes this as the interface token and enforceInterface checks it. It is also
         * the key attachInterface registers for local lookup.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.preferences.provider.IPreference";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. The proxy and onTransact must use the
         * same value for each call.
         */
        private static final int TRANSACTION_putValue = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_removeValue = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public IPreferenceStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPreference asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null result means the binder lives in this process, so calls are made
                // directly without parceling.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IPreference) {
                    return (IPreference) iin;
                } else {
                    return new IPreferenceProxy(obj);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_putValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the key and then the value, matching the write order in the proxy.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    putValue(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    _result = removeValue(_arg0);
                    reply.writeNoException();
                    // The boolean result travels as int 1 or 0, after the no-exception header.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class IPreferenceProxy implements IPreference {

            private IBinder remote;

            IPreferenceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            @Override
            public void putValue(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    remote.transact(IPreferenceStub.TRANSACTION_putValue, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote, before a result is read.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public boolean removeValue(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(IPreferenceStub.TRANSACTION_removeValue, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, mirroring the 1 or 0 written by onTransact.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
