package com.mellario.appstore.timebomb;

/**
 * 定时器: 放入的任务在延时后执行, 之后按周期重复
 */
public interface ITimeBomb {

	/**
	 * @return 任务编号
	 */
	Integer putInto(TimeBombEntry entry);

	/**
	 * 取消所有任务; 之后仍可放入新任务
	 */
	void dismantle();
}
