/*
 * Exposes a file size known before the download starts.
 */
package com.mellario.android.download;

/**
 * 主下载任务, 提供预知的文件大小
 */
public interface IMasterDownload {

	int getFilesize();
}
