package com.mellario.plugin.api.util;

/**
 * 插件状态
 */
public enum PluginStatus {
	/** 已描述, 尚未启动 */
	INITED,
	/** 新版本已下载 */
	DOWNLOADED,
	/** 新版本就绪, 待启动 */
	READYSTARTED,
	/**
	 * Started; the last state in declaration order, after READYSTARTED.
	 */
	STARTED
}
