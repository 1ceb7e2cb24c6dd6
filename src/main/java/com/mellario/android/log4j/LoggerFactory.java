/*
 * Creates a new Logger tagged with the given name on every call.
 */
package com.mellario.android.log4j;

/**
 * 取日志记录器
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLog(String name) {
		return new Logger(name);
	}
}
