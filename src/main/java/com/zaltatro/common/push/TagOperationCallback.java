/*
 * Binder plumbing for a two-method callback that reports tag operation results across processes.
 * The stub, which the receiving side subclasses, unpacks incoming transactions and calls onResult
 * or onComplete. The proxy marshals those same calls into Parcels for a remote binder. Both sides
 * must agree on DESCRIPTOR, the two transaction codes and the argument order, with the boolean
 * written as an int.
 */
package com.zaltatro.common.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TagOperationCallback extends IInterface {

    void onResult(boolean result, String msg) throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class TagOperationCallbackStub extends Binder implements TagOperationCallback {

        /**
         * Returns null for a null binder. Returns the local interface when the binder offers one
         * under DESCRIPTOR, otherwise a new proxy.
         */
        public static TagOperationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iI = obj.queryLocalInterface(DESCRIPTOR);
            if (iI != null && iI instanceof TagOperationCallback) {
                return (TagOperationCallback) iI;
            }
            return new TagOperationCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers with DESCRIPTOR. The call codes first check the
            // caller's interface token, which throws SecurityException on a mismatch. Unknown
            // codes fall through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy writes them, the int flag and then
                    // the string; any nonzero value means true.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    onResult(_arg0 != 0, _arg1);
                    // Writes the no-exception marker that the proxy's readException expects.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class TagOperationCallbackProxy implements TagOperationCallback {
            private IBinder remote;

            TagOperationCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(boolean result1, String msg1) throws RemoteException {
                // Parcels come from the pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((result1) ? (1) : (0)));
                    _data.writeString(msg1);
                    remote.transact(TagOperationCallbackStub.TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows an exception the remote side reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TagOperationCallbackStub.TRANSACTION_onComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order, and the stub and proxy
         * share these constants.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    static final String DESCRIPTOR = "com.zaltatro.common.push.ITagOperationCallBack";
}
