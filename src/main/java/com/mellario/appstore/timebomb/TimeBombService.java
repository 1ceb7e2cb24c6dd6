/*
 * Runs scheduled tasks on one daemon thread that the first putInto starts. Each entry gets a due
 * time and joins a list, work sleeps until the earliest due time, and dismantle cancels and
 * empties the list. The tasks list is both the shared queue and the monitor that wakes the worker.
 */
package com.mellario.appstore.timebomb;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在一个工作线程上按时执行TimeBombEntry的定时器
 */
public class TimeBombService implements ITimeBomb {

	private static final String TAG = "TimeBombService";

	private final AtomicInteger ids = new AtomicInteger(0);
	/** 待执行的任务 */
	private final List<TimerTask> tasks = new ArrayList<TimerTask>();
	private Thread worker;

	@Override
	public Integer putInto(TimeBombEntry entry) {
		synchronized (tasks) {
			synchronized (entry.lock) {
				entry.when = System.currentTimeMillis() + entry.delay;
			}
			tasks.add(entry);
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, TAG);
				worker.setDaemon(true);
				worker.start();
			}
			tasks.notifyAll();
		}
		// Counts from 1, one value per call.
		return ids.incrementAndGet();
	}

	@Override
	public void dismantle() {
		synchronized (tasks) {
			for (TimerTask task : tasks) {
				task.cancel();
			}
			tasks.clear();
			tasks.notifyAll();
		}
	}

	private void work() {
		while (true) {
			TimerTask next = null;
			synchronized (tasks) {
				long now = System.currentTimeMillis();
				long wait = Long.MAX_VALUE;
				for (Iterator<TimerTask> it = tasks.iterator(); it.hasNext();) {
					TimerTask task = it.next();
					// A cancelled task runs no more and leaves the list.
					synchronized (task.lock) {
						if (task.cancelled) {
							it.remove();
							continue;
						}
					}
					long left = task.getWhen() - now;
					if (left <= 0) {
						next = task;
						break;
					}
					wait = Math.min(wait, left);
				}
				if (next == null) {
					try {
						// A timeout of 0 waits until notified. With entries due in 300 and 100 ms
						// it sleeps 100 ms, and putInto or dismantle wake it early to rescan.
						tasks.wait(wait == Long.MAX_VALUE ? 0 : wait);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				synchronized (next.lock) {
					next.setScheduledTime(next.when);
					if (next.period > 0) {
						// The next run is counted from this scan's now, not from the old due time.
						next.when = now + next.period;
					} else {
						next.when = 0;
						tasks.remove(next);
					}
				}
			}
			// Runs outside the list lock, so putInto and dismantle are not held up; a
			// RuntimeException is logged so the loop keeps going.
			try {
				next.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "定时任务执行异常", e);
			}
		}
	}
}
