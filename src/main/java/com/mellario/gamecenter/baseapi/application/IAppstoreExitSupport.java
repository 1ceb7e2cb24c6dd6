package com.mellario.gamecenter.baseapi.application;

/**
 * 
 *退出
 */
public interface IAppstoreExitSupport {
	/**
	 * 退出进程
	 * 
	 * @param e
	 *            异常时的处理
	 */
	void kill(Throwable e);

	/**
	 * 退出进程
	 */
	void exit0();
}
