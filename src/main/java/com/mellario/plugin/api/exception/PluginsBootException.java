/*
 * Checked exception for a failed plugin container boot, built from either a message or a cause.
 */
package com.mellario.plugin.api.exception;

/**
 * 插件容器启动失败
 */
public class PluginsBootException extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginsBootException(String message) {
		super(message);
	}

	public PluginsBootException(Throwable cause) {
		super(cause);
	}
}
