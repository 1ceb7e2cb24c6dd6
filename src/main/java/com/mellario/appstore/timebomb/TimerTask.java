/*
 * Abstract Runnable holding scheduling state (next time, period, flags, last scheduled time); each
 * method here reads or writes it under the lock object, and subclasses supply run().
 */
package com.mellario.appstore.timebomb;

public abstract class TimerTask implements Runnable {

	final Object lock = new Object();

	long when;

	long period;

	boolean cancelled;

	boolean fixedRate;

	private long scheduledTime;

	long getWhen() {
		synchronized (lock) {
			return when;
		}
	}

	protected TimerTask() {
	}

	void setScheduledTime(long time) {
		synchronized (lock) {
			scheduledTime = time;
		}
	}

	boolean isScheduled() {
		synchronized (lock) {
			return when > 0 || scheduledTime > 0;
		}
	}

	/**
	 * True only on the first call while when is positive; the cancelled flag is set either way.
	 */
	public boolean cancel() {
		synchronized (lock) {
			boolean result = !cancelled && when > 0;
			cancelled = true;
			return result;
		}
	}

	public long scheduledExecutionTime() {
		synchronized (lock) {
			return scheduledTime;
		}
	}

	public abstract void run();
}
