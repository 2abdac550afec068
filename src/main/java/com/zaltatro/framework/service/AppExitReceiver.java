/*
 * Broadcast receiver that ends the whole app through KGCommonApplication.exitApp for any broadcast
 * it gets, whatever the intent holds.
 */
package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;

public class AppExitReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		KGCommonApplication.exitApp();
	}

}
