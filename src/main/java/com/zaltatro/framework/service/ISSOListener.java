/*
 * Binder callback through which the SSO service hands a client either a token JSON or an error
 * code. SSOListenerStub is the receiving side: onTransact checks the interface token, unpacks the
 * one argument and calls onToken or onError. asInterface gives the caller either a local
 * ISSOListener or an SSOListenerProxy, which writes the same token and argument into a Parcel and
 * transacts across processes. The descriptor and transaction codes must agree on both sides.
 */
package com.zaltatro.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISSOListener extends IInterface {
	
	/**
	 * SSOService sends a JSON holding userName, userId and token here on success.
	 */
	void onToken(String jsonStr) throws RemoteException;
	/**
	 * Codes SSOService sends: 0 for a failed or unusable token request, 1 for a caller or
	 * signature mismatch, 2 when auto-login is off.
	 */
	void onError(int error) throws RemoteException;
	
	 public static abstract class SSOListenerStub extends Binder implements ISSOListener{
		/**
		 * The proxy writes this as the interface token and enforceInterface checks it, so changing
		 * it breaks every existing peer.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.framework.service.ISSOListener";
		
		/**
		 * A null binder gives null. A local interface that is an ISSOListener is returned
		 * directly, so in-process calls skip parceling. Any other binder is wrapped in a proxy.
		 */
		public static ISSOListener asInterface(IBinder obj) {
	    	
	        if ((obj==null)) {
	            return null;
	        }
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin!=null)&&(iin instanceof ISSOListener))) {
	            return ((ISSOListener)iin);
	        }
	        return new SSOListenerProxy(obj);
	    }
		
		 /**
		  * Both codes are offsets from FIRST_CALL_TRANSACTION and must match the codes the proxy
		  * passes to transact.
		  */
		 static final int TRANSACTION_onToken = (IBinder.FIRST_CALL_TRANSACTION + 0);
		 static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
		 
		 @Override
		 public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	                throws RemoteException {
	            switch (code)
	            {
	                // Answers the framework's descriptor query.
	                case INTERFACE_TRANSACTION:
	                {
	                    reply.writeString(DESCRIPTOR);
	                    return true;
	                }
	                case TRANSACTION_onToken:
	                {
	                    // Reads in the order the proxy wrote: the interface token first, then the
	                    // argument.
	                    data.enforceInterface(DESCRIPTOR);
	                    String _arg0;
	                    _arg0 = data.readString();
	                    this.onToken(_arg0);
	                    // Writes the no-exception header that the proxy's readException consumes.
	                    reply.writeNoException();
	                    return true;
	                }
	                case TRANSACTION_onError:
	                {
	                    data.enforceInterface(DESCRIPTOR);
	                    int _arg0;
	                    _arg0 = data.readInt();
	                    this.onError(_arg0);
	                    reply.writeNoException();
	                    return true;
	                }
	            }
	            // Unknown codes fall through to Binder's default handling.
	            return super.onTransact(code, data, reply, flags);
	        }
		 private static class SSOListenerProxy implements ISSOListener {
		        private IBinder remote;
		        SSOListenerProxy(IBinder remote) {
		            this.remote = remote;
		        }
		        @Override
		        public IBinder asBinder() {
		            return remote;
		        }
		        @Override
		        public void onToken(String jsonStr) throws RemoteException {
		            // Both parcels come from the pool and go back in finally, even when transact
		            // or readException throws.
		            Parcel _data = Parcel.obtain();
		            Parcel _reply = Parcel.obtain();
		            try {
		                _data.writeInterfaceToken(DESCRIPTOR);
		                _data.writeString(jsonStr);
		                remote.transact(TRANSACTION_onToken, _data, _reply, 0);
		                // Rethrows on this side an exception the remote side reported.
		                _reply.readException();
		            } finally {
		                _reply.recycle();
		                _data.recycle();
		            }
		        }
		        @Override
		        public void onError(int error) throws RemoteException {
		            Parcel _data = Parcel.obtain();
		            Parcel _reply = Parcel.obtain();
		            try {
		                _data.writeInterfaceToken(DESCRIPTOR);
		                _data.writeInt(error);
		                remote.transact(TRANSACTION_onError, _data, _reply, 0);
		                _reply.readException();
		            } finally {
		                _reply.recycle();
		                _data.recycle();
		            }
		        }
		    }
		 
	}
}
