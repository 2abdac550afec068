package com.zaltatro.common.receiver;

import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 广播分发器
 */
public class BroadcastDispatcher {
	private static BroadcastDispatcher instance;

	private BroadcastRelay relay;

	public static BroadcastDispatcher getInstance() {
		if (instance == null) {
			instance = new BroadcastDispatcher();
		}
		return instance;
	}
	
	public void setRelay(BroadcastRelay impl) {
		this.relay = impl;
	}

	public void dispatch(Intent intent, boolean ignoreGlobal) {
		// Always delivered locally first; until a relay is set, broadcasts never leave this
		// process.
		LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).sendBroadcast(intent);
		// The relay hands the intent to another process's dispatcher. A relay living in this
		// process (a local Binder, as when the services share the app's process) would deliver it
		// to the same receivers a second time, so it is skipped.
		if (!ignoreGlobal && relay != null && !(relay.asBinder() instanceof Binder)) {
			try {
				// A failed remote relay is only printed; the local delivery has already happened.
				relay.relayBroadcast(intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
