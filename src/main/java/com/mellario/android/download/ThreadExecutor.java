/*
 * Wraps a ThreadPoolExecutor so the download pool can be resized at runtime; the other methods
 * forward to the pool. Shrinking hands the queued tasks back so the caller can requeue or cancel
 * them.
 */
package com.mellario.android.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 可调节大小的下载线程池; 缩小时返回被移出队列的等待任务
 */
class ThreadExecutor {

	private final ThreadPoolExecutor pool;

	ThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		// A null handler falls back to AbortPolicy, which throws RejectedExecutionException on
		// rejection.
		pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveTime, unit, workQueue, threadFactory,
				handler == null ? new ThreadPoolExecutor.AbortPolicy() : handler);
	}

	int getCorePoolSize() {
		return pool.getCorePoolSize();
	}

	/**
	 * @return 缩小时队列中等待的任务(已移出), 否则为空
	 */
	synchronized List<Runnable> setCorePoolSize(int size) {
		List<Runnable> waitFors = new ArrayList<Runnable>();
		// Shrinking drains queued tasks rather than leaving them behind fewer core threads;
		// running tasks are untouched.
		if (size < pool.getCorePoolSize()) {
			pool.getQueue().drainTo(waitFors);
		} else if (size > pool.getMaximumPoolSize()) {
			// Growing past the maximum raises it first so core never exceeds maximum; e.g. core 3,
			// max 5, size 8 sets max 8 then core 8.
			pool.setMaximumPoolSize(size);
		}
		pool.setCorePoolSize(size);
		return waitFors;
	}

	void setMaximumPoolSize(int size) {
		pool.setMaximumPoolSize(size);
	}

	BlockingQueue<Runnable> getQueue() {
		return pool.getQueue();
	}

	void execute(Runnable command) {
		pool.execute(command);
	}

	boolean remove(Runnable task) {
		return pool.remove(task);
	}

	int getActiveCount() {
		return pool.getActiveCount();
	}

	boolean isShutdown() {
		return pool.isShutdown();
	}

	List<Runnable> shutdownNow() {
		return pool.shutdownNow();
	}
}
