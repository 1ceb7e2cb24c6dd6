/*
 * Adapts a RunnableTask to TimerTask; run executes the task.
 */
package com.mellario.appstore.timebomb;

/**
 * 一个定时任务: delay毫秒后执行, period大于0时之后每period毫秒执行一次
 */
public class TimeBombEntry extends TimerTask {

	private final RunnableTask task;
	final long delay;

	public TimeBombEntry(RunnableTask task, long delay, long period) {
		this.task = task;
		this.delay = delay;
		// period is inherited from TimerTask, not declared here.
		this.period = period;
	}

	@Override
	public void run() {
		task.execute();
	}
}
