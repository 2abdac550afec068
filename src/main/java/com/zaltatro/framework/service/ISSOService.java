/*
 * Binder interface of the SSO service. A client either asks for a token with a JSON request and a
 * listener binder, or asks the service process to exit. SSOServiceStub is the server side: its
 * constructor attaches the stub under the descriptor, so in-process callers get the object itself,
 * and onTransact decodes each call and passes it to the subclass implementation.
 */
package com.zaltatro.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISSOService extends IInterface {
	
	void requestToken(String jsonStr, ISSOListener listener) throws RemoteException;
	void exit() throws RemoteException;
	
	 public static abstract class SSOServiceStub extends Binder implements ISSOService{
		 private static final String DESCRIPTOR = "com.zaltatro.framework.service.ISSOService";
		 
		 public SSOServiceStub() {
	            this.attachInterface(this, DESCRIPTOR);
	        }
		 
		 @Override
		 public IBinder asBinder() {
	    	
	        return this;
	    }
		 
		 static final int TRANSACTION_requestToken = (IBinder.FIRST_CALL_TRANSACTION + 0);
		 static final int TRANSACTION_exit = (IBinder.FIRST_CALL_TRANSACTION + 1);
		 
		 @Override
		 public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	                throws RemoteException {
	            switch (code)
	            {
	                case INTERFACE_TRANSACTION:
	                {
	                    reply.writeString(DESCRIPTOR);
	                    return true;
	                }
	                case TRANSACTION_requestToken:
	                {
	                    // Rejects a parcel whose interface token is not this descriptor.
	                    data.enforceInterface(DESCRIPTOR);
	                    String _arg0;
	                    _arg0 = data.readString();
	                    ISSOListener _arg1;
	                    // The listener arrives as a strong binder and is wrapped by asInterface; a
	                    // null binder gives a null listener, which SSOService's notify methods
	                    // then skip.
	                    _arg1 = ISSOListener.SSOListenerStub.asInterface(data.readStrongBinder());
	                    this.requestToken(_arg0, _arg1);
	                    reply.writeNoException();
	                    return true;
	                }
	                case TRANSACTION_exit:
	                {
	                    data.enforceInterface(DESCRIPTOR);
	                    this.exit();
	                    reply.writeNoException();
	                    return true;
	                }
	            }
	            return super.onTransact(code, data, reply, flags);
	        }
	}
}
