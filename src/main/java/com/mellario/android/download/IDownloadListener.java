/*
 * Callbacks for a download's lifecycle; DownloadSupport calls onStart, then onProcess on each
 * poll, then onSuccess or onFail.
 */
package com.mellario.android.download;

/**
 * 下载状态监听
 */
public interface IDownloadListener {

	void onStart(String position);

	void onProcess(int totalBytes, int downloadedBytes, int currDownloadBytes,
			long theTotalTime, String file);

	void onSuccess(int filesize, String file);

	/**
	 * @param code DownloadEntity.EC_*
	 */
	void onFail(int code, Throwable e);
}
