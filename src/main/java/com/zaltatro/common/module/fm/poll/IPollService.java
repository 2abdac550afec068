/*
 * Defines the binder contract for driving a poll data object across processes: setPollData hands
 * over the object, and fetchData and clearData trigger it. Stub is the receiving side. Its
 * onTransact reads the transaction code, checks the interface token, unmarshals any argument and
 * calls the matching method, which PollService supplies through PollBinder.
 */
package com.zaltatro.common.module.fm.poll;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPollService extends IInterface {
	public void setPollData(PollGetDatas pollGetDatas) throws RemoteException;
	public void fetchData() throws RemoteException;
	public void clearData() throws RemoteException;
	
    public static abstract class Stub extends Binder implements IPollService {
        private static final java.lang.String DESCRIPTOR = "com.zaltatro.common.module.fm.poll.IPollService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so the sending side must number the
         * methods in this same order or calls land on the wrong method.
         */
        static final int TRANSACTION_setPollData = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_fetchData = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_clearData = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        public Stub() {
            // Attaching this object under DESCRIPTOR lets a same-process caller get it back from
            // queryLocalInterface and call it directly, without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
        	switch(code){
        	case INTERFACE_TRANSACTION:{
        		reply.writeString(IPollService.Stub.DESCRIPTOR);
        		return true;
        	}
        	case TRANSACTION_setPollData:{
        		data.enforceInterface(IPollService.Stub.DESCRIPTOR);
        		PollGetDatas _arg0;
        		// A leading int of 0 marks a null argument; any other value means a PollGetDatas
        		// body follows in the parcel.
        		if (0 != data.readInt()) {
        			_arg0 = PollGetDatas.CREATOR.createFromParcel(data);
        		} else {
        			_arg0 = null;
        		}
        		this.setPollData(_arg0);
        		reply.writeNoException();
        		return true;
        	}
        	case TRANSACTION_fetchData:{
        		data.enforceInterface(IPollService.Stub.DESCRIPTOR);
        		this.fetchData();
        		reply.writeNoException();
        		return true;
        	}
        	case TRANSACTION_clearData:{
        		data.enforceInterface(IPollService.Stub.DESCRIPTOR);
        		this.clearData();
        		reply.writeNoException();
        		return true;
        	}
    		}
    		
        	return super.onTransact(code, data, reply, flags);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
    }
}
