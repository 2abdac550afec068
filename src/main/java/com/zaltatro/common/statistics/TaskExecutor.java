/*
 * Lazily created singleton that wraps a two-thread fixed pool. execute submits work only while the
 * pool is live, and shutdown stops the pool and clears the singleton so the next getInstance
 * builds a new one.
 */
package com.zaltatro.common.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private static TaskExecutor instance = null;

	private ExecutorService executor = null;

	private TaskExecutor() {
		executor = Executors.newFixedThreadPool(2);
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null)
			instance = new TaskExecutor();

		return instance;
	}

	/**
	 * 该方法使用线程池管理机制执行Runnable，调用该方法意味着提交一个Runnable异步请求，该方法会立即返回，不代表Runnable
	 * goal已经执行完毕 如果executor已经被shutdown或者task为空，则该方法不执行，直接返回
	 * 
	 * @param task
	 *            异步执行的任务
	 */
	public void execute(Runnable task) {
		// The field is read once into a local, so the null and shutdown checks and the submit all
		// use the same reference even if shutdown clears the field in between.
		ExecutorService current = executor;
		if (task != null && current != null && !current.isShutdown()) {
			current.execute(task);
		}
	}

	/**
	 * 通知TaskExecutor停止并销毁它的实例
	 */
	public void shutdown() {
		executor.shutdown();
		instance = null;
		executor = null;
	}
}
