/*
 * Process-wide singleton holding, per URL, whether DownloadSupport's part threads are running;
 * down() sets true before starting parts and false in its finally block.
 */
package com.mellario.android.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个URL的分片线程是否还在运行
 */
final class DownloadThreadStatus {

	private static final DownloadThreadStatus INSTANCE = new DownloadThreadStatus();

	final Map<String, Boolean> status = new ConcurrentHashMap<String, Boolean>();

	private DownloadThreadStatus() {
	}

	static DownloadThreadStatus getInstance() {
		return INSTANCE;
	}
}
