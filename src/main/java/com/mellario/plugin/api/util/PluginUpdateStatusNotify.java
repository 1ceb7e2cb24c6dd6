/*
 * Callback that receives the descriptions of dynamically loaded plugins once they have started.
 */
package com.mellario.plugin.api.util;

import com.mellario.plugin.api.bean.PluginDescription;

import java.util.List;

/**
 * 动态加载的插件启动后通知插件
 */
public interface PluginUpdateStatusNotify {

	void onPluginStarted(List<PluginDescription> plugins);
}
