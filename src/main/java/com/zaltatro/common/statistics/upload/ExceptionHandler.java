/*
 * Lazily created singleton that holds the application context.
 */
package com.zaltatro.common.statistics.upload;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 异常处理
 * 
 */
public class ExceptionHandler {
	private static Object lock = new Object();
	private static ExceptionHandler instance = null;

	private Context context;

	private ExceptionHandler() {
		this.context = KGCommonApplication.getAppContext();
	}

	/**
	 * Does nothing.
	 * 
	 * @param e
	 *            Exception
	 */
	public void report(Exception e) {
	}

	/**
	 * 创建实例
	 */
	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @return ExceptionHandler实例
	 */
	public static ExceptionHandler getInstance() {
		// The unsynchronized null check skips locking once the instance exists. createInstance()
		// checks again under the class lock, so concurrent first calls build a single instance.
		if (instance == null) {
			createInstance();
		}
		return instance;
	}
}
