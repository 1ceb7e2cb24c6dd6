/*
 * Update-progress callbacks: start and success of the whole update, plus per-plugin download
 * start, progress, success and failure by ID and version.
 */
package com.mellario.plugin.api.biz;

/**
 * 插件更新进度的业务监听
 */
public interface BizPluginUpdateListener {

	void onPluginUpdateStarted();

	void onPluginDownloadStarted(String pluginId, int version);

	void onPluginDownloadProcess(String pluginId, int version);

	void onPluginDownloadSucceed(String pluginId, int version);

	void onPluginDownloadFailed(String pluginId, int version);

	void onPluginUpdateSucceed();
}
