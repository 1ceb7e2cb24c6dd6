/*
 * Reports each plugin that has started, and once more when all have.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;

/**
 * 插件启动状态通知
 */
public interface IPluginStateNotify {

	void notifyStarted(PluginDescription pluginDescription);

	void notifyAllStarted();
}
