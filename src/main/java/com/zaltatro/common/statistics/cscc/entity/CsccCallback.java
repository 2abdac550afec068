/*
 * Defines a one-method Binder callback, onInfo(String), laid out like an AIDL-generated interface
 * so it can be called across processes. Stub is the receiving side: it registers itself under a
 * descriptor string, and onTransact unpacks the string argument and calls onInfo. asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps it in
 * Proxy2, which packs the argument into a Parcel and sends it as TRANSACTION_onInfo. Both sides
 * must use the same descriptor and transaction code, or the call is rejected or not handled.
 */
package com.zaltatro.common.statistics.cscc.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CsccCallback extends IInterface {
	public void onInfo(String err) throws RemoteException;

    public static abstract class Stub extends Binder implements CsccCallback {
        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object, which asInterface relies on to skip the proxy within one process.
            this.attachInterface(this, "com.zaltatro.common.statistics.cscc.entity.ICsccCallback");
        }

        /**
         * Cast an IBinder object into an ICsccCallback interface,
         * generating a proxy if needed.
         */
        public static CsccCallback asInterface(IBinder obj) {
            // A null binder gives a null callback rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zaltatro.common.statistics.cscc.entity.ICsccCallback");
            if (((iin != null) && (iin instanceof CsccCallback))) {
                return ((CsccCallback) iin);
            }
            return new CsccCallback.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks which interface the binder serves, so the reply
                // carries the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zaltatro.common.statistics.cscc.entity.ICsccCallback");
                    return true;
                }
                case TRANSACTION_onInfo: {
                    // Reads the token that Proxy2 writes first and throws if it names another
                    // interface, so the string argument must be read after it.
                    data.enforceInterface("com.zaltatro.common.statistics.cscc.entity.ICsccCallback");
                    String err = data.readString();
                    this.onInfo(err);
                    // Lets the proxy's readException see that the call completed normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these two fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements CsccCallback {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onInfo(String err) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zaltatro.common.statistics.cscc.entity.ICsccCallback");
                    _data.writeString(err);
                    // Flag 0 makes this a synchronous call that blocks until the remote onTransact
                    // returns.
                    remote.transact(TRANSACTION_onInfo, _data, _reply, 0);
                    // Rethrows locally any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first user-defined transaction code, and the value that proxy and stub must agree
         * on.
         */
        static final int TRANSACTION_onInfo = (FIRST_CALL_TRANSACTION + 0);
    }
}
