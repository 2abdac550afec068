/*
 * Holds two process-wide static login flags, both starting false.
 */
package com.zaltatro.android.useraccount;

public class AccountFlags {

	public static boolean loginPending  = false;
	public static boolean loginRequested = false;
	
	private static Object lock = new Object();
}
