/*
 * Checked exception that carries a numeric failure code alongside its message, read back with
 * getCode.
 */
package com.mellario.android.download;

/**
 * 下载失败, code为DownloadEntity.EC_*
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DownloadException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
