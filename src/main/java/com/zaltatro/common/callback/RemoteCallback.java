/*
 * Binder interface that carries the two reflective calls across processes. Stub is the receiving
 * side: its constructor registers it as the local interface for DESCRIPTOR, and onTransact turns
 * each transaction code into a call on invoke or invokeWithArg. Proxy2 is the sending side: it
 * writes the interface token and arguments into a Parcel and calls transact on the remote binder.
 * asInterface picks between them.
 */
package com.zaltatro.common.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {

    void invoke(String className, String methodName) throws RemoteException;
    
    void invokeWithArg(String className, String methodName, int arg1Int) throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteCallback {

        private static final String DESCRIPTOR = "com.zaltatro.common.callback.ICallback";

        /**
         * Transaction codes shared by Stub and Proxy2; both sides must use the same values or
         * calls land on the wrong method.
         */
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_invokeWithArg = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this same process returns the Stub itself through queryLocalInterface,
            // so calls skip parceling; otherwise a Proxy2 wraps the remote binder.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteCallback))) {
                return ((RemoteCallback) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION answers descriptor queries without an interface token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_invoke: {
                    // Throws SecurityException if the caller did not write the same DESCRIPTOR
                    // token; the arguments are then read in the exact order Proxy2 wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.invoke(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invokeWithArg: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The int follows the two strings, matching the write order in
                    // Proxy2.invokeWithArg; any other order would read the wrong values.
                    int _arg0Int = data.readInt();
                    this.invokeWithArg(_arg0, _arg1, _arg0Int);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements RemoteCallback {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void invoke(String className, String methodName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token written first is what enforceInterface checks on the receiving
                    // side.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    data.writeString(methodName);
                    // Flags 0 makes this a synchronous call that waits for onTransact to return;
                    // readException then rethrows any exception the receiver wrote into the reply.
                    remote.transact(TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel's pool and are returned in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void invokeWithArg(String className, String methodName, int arg1Int)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    data.writeString(methodName);
                    data.writeInt(arg1Int);
                    remote.transact(TRANSACTION_invokeWithArg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
