/*
 * Lazily creates one process-wide wrapper around a cached thread pool and runs given tasks on it;
 * getInstance checks the volatile field first and only the synchronized createInstance re-checks,
 * so concurrent first calls build a single instance.
 */
package com.zaltatro.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	private static volatile BackgroundExecutor instance = null;

	private ExecutorService executor = null;

	private BackgroundExecutor() {
		this.executor = Executors.newCachedThreadPool();
	}

	public static BackgroundExecutor getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}
	
	private synchronized static void createInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
	}

	public void execute( Runnable runnable ) {
		// Null tasks, and any given after the pool is shut down, are dropped without an error.
		if( runnable != null && !executor.isShutdown() ) {
			this.executor.execute(runnable);
		}
	}

}
