/*
 * One unit of scheduled work; TimeBombEntry ignores its return value.
 */
package com.mellario.appstore.timebomb;

/**
 * 定时执行的任务
 */
public interface RunnableTask {

	Object execute();
}
