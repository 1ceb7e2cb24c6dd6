/*
 * Carries per-download state; down() reads entity for its single-thread flag and passes the
 * context on to completion handling.
 */
package com.mellario.android.download;

/**
 * 一次下载的上下文
 */
public class DownloadContext<U> {
	DownloadEntity<U> entity;
}
