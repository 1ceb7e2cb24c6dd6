/*
 * Declares the download service: getting the IDownload engine, starting, checking and cancelling
 * DownloadEntity tasks by entity or id, adjusting the concurrency limit, and deleting resume logs
 * by URL or entity.
 */
package com.mellario.android.download;

import java.util.List;

/**
 * 下载服务
 */
public interface IDownloadProvider {

	IDownload getDownloadSupport();

	int getDownloadAtMax();

	boolean isPendingTask(DownloadEntity<?> info);

	void removePendingTask(DownloadEntity<?> info);

	List<DownloadEntity<?>> adjustmentTasks(int atMax);

	boolean existTask(DownloadEntity<?> info);

	boolean startTask(DownloadEntity<?> info);

	boolean cancelTask(DownloadEntity<?> info);

	boolean cancelTask(DownloadEntity<?> info, boolean isDel);

	boolean cancelTask(String id);

	boolean isAlive(DownloadEntity<?> info);

	boolean isTaskEmpty();

	int getRunTasks();

	List<DownloadEntity<?>> getDownloadTasks();

	void destroy();

	void deleteDownloadLog(String url);

	void deleteDownloadLog(DownloadEntity<?> info);
}
