/*
 * Receives intents relayed from another process over Binder and reposts them to this process's
 * local receivers.
 */
package com.zaltatro.common.receiver;

import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 接收跨进程转发的广播，并在本进程内发送
 */
public class RemoteBroadcastReceiver extends BroadcastRelay.RelayStub {
	
	@Override
	public void relayBroadcast(Intent intent) throws RemoteException {
		// Lets extras holding the app's own classes be unmarshalled when receivers read them.
		intent.setExtrasClassLoader(KGCommonApplication.getContext().getClassLoader());
		LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).sendBroadcast(intent);
	}
}
