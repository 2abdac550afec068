/*
 * Defines a cross-process notification interface over Android Binder with two calls: one shows a
 * notification from a KGNotificationInfo plus a playing flag, and one clears it. Stub is the
 * receiving side: a service subclasses it, and onTransact unpacks each incoming Parcel and calls
 * the matching method. Callers turn a received IBinder into a KGNotification with asInterface.
 * That returns the local object in the same process, or wraps the binder in Proxy2, which packs
 * the arguments into a Parcel and transacts. Proxy2 and onTransact must write and read fields in
 * the same order under the same transaction codes.
 */
package com.zaltatro.common.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.entity.KGNotificationInfo;

public interface KGNotification extends IInterface {

    /** 显示通知栏 */
    public void showNotification(KGNotificationInfo kgNotificationInfo, boolean play) throws RemoteException;
    /** 清除通知栏 */
    public void clearNotification() throws RemoteException;
    
    abstract static class Stub extends Binder implements KGNotification {
        private static class Proxy2 implements KGNotification {
            /**
             * Binder of the remote Stub; every proxied call is sent through it.
             */
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void clearNotification() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(InterfaceToken);
                    remote.transact(Stub.TRANSACTION_clearNotification, _data, _reply, 0);
                    // readException rethrows here any exception the remote side wrote into the
                    // reply, and the finally block recycles both parcels on every path.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void showNotification(final KGNotificationInfo kgNotificationInfo, final boolean isPlaying) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(InterfaceToken);
                    // A leading int marks whether an info object follows: 1 means its fields come
                    // next, 0 stands for null. onTransact reads the same flag to rebuild null.
                    if(kgNotificationInfo != null){
                        _data.writeInt(1);
                        kgNotificationInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(isPlaying ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_showNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static KGNotification asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds a Stub in this process registered under the token, so
            // calls can skip parceling.
            IInterface iin = obj.queryLocalInterface(InterfaceToken);
            if (iin != null && iin instanceof KGNotification) {
                return (KGNotification) iin;
            }
            return new Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the descriptor query with the same token that enforceInterface
                    // checks.
                    reply.writeString(InterfaceToken);
                    return true;
                }

                case TRANSACTION_showNotification: {
                    // enforceInterface rejects data whose leading token differs from
                    // InterfaceToken, matching writeInterfaceToken in the proxy.
                    data.enforceInterface(InterfaceToken);
                    KGNotificationInfo kgNotificationInfo = null;
                    if (data.readInt() != 0) {
                        kgNotificationInfo = KGNotificationInfo.CREATOR.createFromParcel(data);
                    }
                    boolean isPlaying = data.readInt() != 0;
                    showNotification(kgNotificationInfo, isPlaying);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_clearNotification: {
                    data.enforceInterface(InterfaceToken);
                    clearNotification();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes shared by Proxy2 and onTransact: clear is FIRST_CALL_TRANSACTION and show is one
         * above it.
         */
        static final int TRANSACTION_showNotification = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_clearNotification = (IBinder.FIRST_CALL_TRANSACTION);
    }

    public static final String InterfaceToken = "com.zaltatro.common.notification.IKGNotification";
}
