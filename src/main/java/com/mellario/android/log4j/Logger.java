package com.mellario.android.log4j;

import android.util.Log;

/**
 * 写到android.util.Log的日志记录器; 低于系统属性"logLevel"(debug, info, warn, error)的级别不输出
 */
public class Logger {

	private static final String[] LEVELS = { "debug", "info", "warn", "error" };

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * The threshold is reread from system properties on every call, and its index in LEVELS is the
	 * lowest level let through. E.g. logLevel=warn gives index 2, so info (1) is dropped and error
	 * (3) passes; an unknown value lets everything through.
	 */
	private static boolean enabled(int level) {
		String threshold = System.getProperty("logLevel", "debug");
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].equalsIgnoreCase(threshold)) {
				return level >= i;
			}
		}
		return true;
	}

	public void debug(String msg) {
		if (enabled(0)) {
			Log.d(tag, msg);
		}
	}

	public void info(String msg) {
		if (enabled(1)) {
			Log.i(tag, msg);
		}
	}

	public void warn(String msg) {
		if (enabled(2)) {
			Log.w(tag, msg);
		}
	}

	public void error(String msg) {
		if (enabled(3)) {
			Log.e(tag, msg);
		}
	}
}
