/*
 * Wraps broadcast registration and sending around the application context: global calls use the
 * system broadcast mechanism, local calls use LocalBroadcastManager, and the *2 and plain-named
 * methods combine them. Sending through sendBroadcast2 goes to BroadcastDispatcher, which posts
 * locally and may relay the intent to another process, where RemoteBroadcastReceiver reposts it
 * locally. Receivers registered through registerReceiver2 therefore hear both system broadcasts
 * and these in-process ones, and should be released with unregisterReceiver2.
 */
package com.zaltatro.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 广播工具类
 */
public class BroadcastHelper {

	/**
	 * The register and unregister helpers catch Throwable and only print it, so a failed
	 * registration or an unregister of an unknown receiver does not reach the caller.
	 */
	public static void registerGlobalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		try {
			KGCommonApplication.getContext().registerReceiver(receiver, filter);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void unregisterGlobalReceiver(BroadcastReceiver receiver) {
		try {
			KGCommonApplication.getContext().unregisterReceiver(receiver);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		try {
			LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).registerReceiver(receiver, filter);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		try {
			LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).unregisterReceiver(receiver);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/************************************************************/
	/********************** 本地 + 全局 *************************/
	/************************************************************/
	public static void registerReceiver2(BroadcastReceiver receiver, IntentFilter filter) {
		// The same receiver object goes into both registries, so an intent sent both locally and
		// globally reaches onReceive once per path.
		registerLocalReceiver(receiver, filter);
		registerGlobalReceiver(receiver, filter);
	}

	public static void unregisterReceiver2(BroadcastReceiver receiver) {
		unregisterLocalReceiver(receiver);
		unregisterGlobalReceiver(receiver);
	}
	
	public static void sendBroadcast2 (Intent intent) {
		// ignoreGlobal is false, so the dispatcher may also relay the intent across processes; it
		// is not sent as a system broadcast.
		dispatchBroadcast(intent, false);
	}
	
	/**
	 * @param ignoreGlobal 不需要发全局广播
	 */
	public static void dispatchBroadcast(Intent intent, boolean ignoreGlobal) {
		BroadcastDispatcher.getInstance().dispatch(intent, ignoreGlobal);
	}

	/************************************************************/
	/************************** 全局 ****************************/
	/************************************************************/
	public static void sendGlobalBroadcast (Intent intent) {
		// Reaches only global registrations, including those made through registerReceiver2, not
		// receivers registered only with LocalBroadcastManager.
		KGCommonApplication.getContext().sendBroadcast(intent);
	}
	

	/************************************************************/
	/*************************** Sticky *************************/
	/************************************************************/
	@Deprecated
	public static void sendStickyBroadcast2 (Intent intent) {
		KGCommonApplication.getContext().sendStickyBroadcast(intent);
	}
	
	@Deprecated
	public static void removeStickyBroadcast2 (Intent intent) {
		KGCommonApplication.getContext().removeStickyBroadcast(intent);
	}

	// The plain names callers use: the same in-process (and relayed) mechanism as the *2 forms.
	public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		registerReceiver2(receiver, filter);
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		unregisterReceiver2(receiver);
	}

	public static void sendBroadcast(Intent intent) {
		sendBroadcast2(intent);
	}

	@Deprecated
	public static void removeStickyBroadcast(Intent intent) {
		removeStickyBroadcast2(intent);
	}
}
