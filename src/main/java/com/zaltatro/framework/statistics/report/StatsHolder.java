/*
 * Lazily created singleton that captures the application context at construction; logException
 * only prints the stack trace.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

public class StatsHolder {
	private static Object lock = new Object();
	private static StatsHolder instance = null;
	private final Context appContext;

	private StatsHolder() {
		this.appContext = KGCommonApplication.getAppContext();
	}

	public void logException(Exception e) {
		e.printStackTrace();
	}

	private static synchronized void createInstance() {
		if (instance == null)
			instance = new StatsHolder();
	}

	public static StatsHolder getInstance() {
		// Once the instance exists, the unsynchronized check skips the lock; createInstance
		// repeats the null check under the class lock before constructing.
		if (instance == null) {
			createInstance();
		}
		return instance;
	}
}
