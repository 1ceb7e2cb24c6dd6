/*
 * Finds the plugins that need an update for a local set, runs a version check, and takes the URL
 * of the description file.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;

/**
 * 插件更新
 */
public interface IPluginUpdateManager {

	PluginDescription[] checkAndGetUpdatePlugins(PluginSetDescription localPluginDescription);

	void checkAndUpdatePluginVersion();

	void setDescriptionFileUrl(String descriptionUrl);
}
