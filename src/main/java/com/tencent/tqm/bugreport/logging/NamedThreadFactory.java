/*
 * Creates worker threads for ThreadPoolManager's executor, giving every thread the name TQM_THREAD
 * and logging each creation.
 */
package com.tencent.tqm.bugreport.logging;

import com.tencent.tqm.bugreport.LogUtil;

import java.util.concurrent.ThreadFactory;

class NamedThreadFactory implements ThreadFactory {
	final ThreadPoolManager manager;

	NamedThreadFactory(ThreadPoolManager manager) {
		this.manager = manager;
	}

	@Override
	public final Thread newThread(Runnable task) {
		Thread t = new Thread(task);
		t.setName("TQM_THREAD");
		LogUtil.d("create a thread !");
		return t;
	}
}
