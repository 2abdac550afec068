/*
 * Holds the FM module's static created flag and ties its lifecycle to the base class: onCreate
 * forwards the global context to onAppCreate, and init sets sCreated only while the app is in the
 * foreground.
 */
package com.zaltatro.framework.fm;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.fm.BaseApplication;
import com.zaltatro.common.utils.DebugLog;

public class KugouFMApplication extends BaseApplication {

	public static boolean sCreated = false;
	public void onCreate() {
		
		onAppCreate(KGCommonApplication.getContext());
	}
	@Override
	public void onAppCreate(Context appContext) { 
		super.onAppCreate(appContext);
	}
	public static void init()
	{
		DebugLog.logDebug("exit", "KugouFMApplication onCreate");
		if (KGCommonApplication.isForeground()) {
			DebugLog.logDebug("life", "KugouFMApplication onCreate");
			if (!sCreated) {
			    sCreated = true;}
		}

	}
	public void onLowMemory() {

	}
}
