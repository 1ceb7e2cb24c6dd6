/*
 * Thread factory that names threads skydownload-1, skydownload-2 and so on and gives them all one
 * priority.
 */
package com.mellario.android.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载池的线程工厂, 线程均为HttpThread
 */
class SkyThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger(0);
	private final int priority;

	SkyThreadFactory(int priority) {
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable r) {
		// incrementAndGet keeps names unique when the pool creates threads concurrently.
		return new HttpThread("skydownload-" + count.incrementAndGet(), priority, r);
	}
}
