/*
 * Returns elapsed time as end minus start, which is negative if end comes first.
 */
package com.mellario.plugin.api.util;

public class TimeUtil {

	public static long calBetweenTime(long startTime, long endTime) {
		return endTime - startTime;
	}
}
