/*
 * A thread that names itself, sets its priority and makes itself its own uncaught-exception
 * handler, whose body is empty, so throwables escaping run stop here.
 */
package com.mellario.android.download;

class HttpThread extends Thread implements Thread.UncaughtExceptionHandler {
	
	
	public HttpThread(String name, int priority, Runnable command) {
		super(command);
		setName(name);
		setPriority(priority);
		setUncaughtExceptionHandler(this);
	}
	
	public HttpThread(String name, int priority) {
		this(name, priority, null);
	}

	public HttpThread(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
		setUncaughtExceptionHandler(this);
	}
	/**
	 * This only interrupts, so the work stops only when the running code checks interruption or is
	 * blocked in an interruptible call.
	 */
	public void abort() {
		this.interrupt();
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
	}

	@Override
	protected void finalize() throws Throwable {
		uncaughtException(this, null);
		super.finalize();
	}
}
