/*
 * Resolves plugin descriptions by ID or by feature name, records which plugin provides a class,
 * and lists a plugin's dependencies, working from the set passed to init.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;

/**
 * 插件之间的依赖关系
 */
public interface IPluginDependentManager {

	void init(PluginSetDescription pluginSet);

	void addFeaturePluginMap(String className, String pluginId);

	PluginDescription getPluginById(String pluginID);

	PluginDescription getPluginByFeatureName(String featureRegistryName);

	PluginDescription[] getDependentPlugins(PluginDescription description);
}
