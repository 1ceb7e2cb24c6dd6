/*
 * Download entry points; the shorter overloads leave out size, extension or context, and only the
 * full form declares IOException.
 */
package com.mellario.android.download;

import java.io.IOException;

/**
 * 下载接口
 */
public interface IDownload {

	void download(String url, IDownloadListener listener);

	void download(String url, IDownloadListener listener, String ext);

	void download(String url, int size, IDownloadListener listener);

	void download(String url, int size, IDownloadListener listener, String ext);

	void download(String url, int size, IDownloadListener listener, String ext,
			DownloadContext context) throws IOException;
}
