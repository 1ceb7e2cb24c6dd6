/*
 * Keeps a status for each plugin ID in a concurrent map; init(PluginSetDescription) marks the
 * set's API plugins and then its regular plugins as INITED.
 */
package com.mellario.plugin.impl;

import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.PluginStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按插件ID保存每个插件的状态
 */
public class PluginStatusManager implements IPluginStatusManager {

	private final Map<String, PluginStatus> statusMap = new ConcurrentHashMap<String, PluginStatus>();

	public void init(PluginSetDescription pluginSet) {
		// Either array may be null and is then skipped. An ID that appears in both arrays is
		// written INITED twice, so the order does not change the result.
		if (pluginSet.getApiPlugins() != null) {
			for (PluginDescription plugin : pluginSet.getApiPlugins()) {
				init(plugin);
			}
		}
		if (pluginSet.getPlugins() != null) {
			for (PluginDescription plugin : pluginSet.getPlugins()) {
				init(plugin);
			}
		}
	}

	public void init(PluginDescription plugin) {
		setPluginStatus(plugin.getPluginId(), plugin.getVersion(), PluginStatus.INITED);
	}

	public void setPluginStatus(String pluginId, int version, PluginStatus status) {
		// A later call for the same ID replaces the earlier status; ConcurrentHashMap throws on a
		// null ID or a null status.
		statusMap.put(pluginId, status);
	}

	public PluginStatus getPluginStatus(String pluginId) {
		// Returns null for an ID that was never set.
		return statusMap.get(pluginId);
	}
}
