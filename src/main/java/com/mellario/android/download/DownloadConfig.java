/*
 * Holds the global switch for appending each download result to a log file.
 */
package com.mellario.android.download;

public final class DownloadConfig {

	/** 为true时每次下载结果追加到/mnt/sdcard/downloadlog.txt */
	public static boolean saveDownloadLog = false;

	private DownloadConfig() {
	}
}
