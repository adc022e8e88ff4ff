/*
 * Holds one lazily created scheduled pool of three threads and runs Runnable tasks on it through
 * post, which LogManager uses for background log flushes. post returns false instead of throwing
 * when the pool is shut down, the task is null or execute fails.
 */
package com.tencent.tqm.bugreport.logging;

import com.tencent.tqm.bugreport.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ThreadPoolManager {
	private static ThreadPoolManager instance = null;

	private ScheduledExecutorService executor = null;

	protected ThreadPoolManager() {
		super();
		this.executor = Executors.newScheduledThreadPool(3,
				new NamedThreadFactory(this));

		if ((this.executor == null) || (this.executor.isShutdown() == true)){
			LogUtil.d("ScheduledExecutorService is not valiable!");
		}
	}

	/**
	 * Synchronized on the class so that concurrent first calls build only one instance.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (ThreadPoolManager.instance == null) {
			ThreadPoolManager.instance = new ThreadPoolManager();
		}
		return ThreadPoolManager.instance;
	}

	public final synchronized boolean post(Runnable task) {
		boolean isPosted = false;
		if (isAvailable() != true) {
			LogUtil.d("async handler was closed , should not post task!");
			return isPosted;
		}
		if (task == null) {
			LogUtil.d("async task == null");
			return isPosted;
		}

		LogUtil.d("normal task %s" + task.getClass().getName());
		try {
			// execute runs the task on a pool thread with no delay; a rejection after shutdown is
			// caught below.
			this.executor.execute(task);
			isPosted = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return isPosted;
	}

	public final synchronized boolean isAvailable() {
		return (this.executor != null) && (!this.executor.isShutdown());
	}
}
