/*
 * Indexes a plugin set by plugin ID and by capability name, so callers can find which plugin
 * provides a feature and which plugins a given plugin depends on. init fills both maps from API
 * plugins, then ordinary plugins, and records the set's common feature names; addFeaturePluginMap
 * adds class-to-plugin entries later. The lookup methods only read these maps and nothing is ever
 * removed, so calling init again adds to the existing entries.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginDependentManager implements IPluginDependentManager {// 初始化依赖映射表

	private final String TAG = PluginDependentManager.class.getName();

	/**
	 * Plugin ID to description; a later description with the same ID replaces the earlier one.
	 */
	private final HashMap<String, PluginDescription> pluginMap = new HashMap<String, PluginDescription>();

	/**
	 * Capability or class name to providing plugin; when two plugins declare the same capability,
	 * the one indexed last wins, so ordinary plugins override API plugins.
	 */
	private final HashMap<String, PluginDescription> featurePluginMap = new HashMap<String, PluginDescription>();

	/**
	 * Exposed only through the copy that getCommonFeatureList returns.
	 */
	private final List<String> commonFeatureList = new ArrayList<String>();// 公共服务列表

	@Override
	public void init(PluginSetDescription pluginSet) {
		if (Constants.DEBUG) {
			Log.i(TAG, "开始初始化插件信息对照表");
		}
		// A null set logs a warning and leaves all three collections unchanged.
		if (pluginSet != null) {
			if (pluginSet.getApiPlugins() != null
					&& pluginSet.getApiPlugins().length > 0) {
				for (ApiPluginDescription apiPlugin : pluginSet.getApiPlugins()) {
					initPlugin(apiPlugin);
				}
			}

			if (pluginSet.getPlugins() != null
					&& pluginSet.getPlugins().length > 0) {
				for (PluginDescription plugin : pluginSet.getPlugins()) {
					initPlugin(plugin);
				}
			}

			// 初始化公共服务表
			if (pluginSet.getCommonFeatures() != null
					&& pluginSet.getCommonFeatures().length > 0) {
				for (String cf : pluginSet.getCommonFeatures()) {
					commonFeatureList.add(cf);
				}
			}
			return;
		}
		Log.w(TAG, "没有任何插件信息");
	}

	/**
	 * 将提供api的class映射到指定插件的{@link PluginDescription}
	 * 
	 * @param className
	 *            :class的类名
	 * @param pluginId
	 *            ：提供该class的插件ID
	 */
	@Override
	public void addFeaturePluginMap(String className, String pluginId) {
		// If pluginId was never indexed, the class name is mapped to null and isFeatureExist still
		// returns true for it.
		featurePluginMap.put(className, pluginMap.get(pluginId));
	}

	/**
	 * 初始化插件
	 * 
	 * @param plugin
	 */
	public void initPlugin(PluginDescription plugin) {
		if (Constants.DEBUG) {
			Log.i(TAG, "初始化插件" + plugin.getPluginId());
		}
		pluginMap.put(plugin.getPluginId(), plugin);
		if (plugin.getCapability() != null && plugin.getCapability().length > 0) {
			for (String cap : plugin.getCapability()) {
				featurePluginMap.put(cap, plugin);
			}
		}
	}

	/**
	 * Tests key presence only, not whether the mapped plugin is known.
	 */
	public boolean isFeatureExist(String featureName) {
		return featurePluginMap.containsKey(featureName);
	}

	@Override
	public PluginDescription getPluginById(String pluginID) {
		return pluginMap.get(pluginID);
	}

	@Override
	public PluginDescription getPluginByFeatureName(String featureRegistryName) {
		return featurePluginMap.get(featureRegistryName) != null ? getPluginById(featurePluginMap
				.get(featureRegistryName).getPluginId()) : null;
	}

	@Override
	public PluginDescription[] getDependentPlugins(PluginDescription description) {
		if (Constants.DEBUG) {
			Log.d(TAG, "准备获得插件" + description.getPluginId() + "依赖的feature");
		}
		String[] dependentFeatures = description.getDeptsFeature();
		List<String> dependentFeatureList = new ArrayList<String>();
		List<PluginDescription> dependentPlugins = new ArrayList<PluginDescription>();
		// 获取依赖的Feature的插件
		if (dependentFeatures != null && dependentFeatures.length > 0) {
			for (String dependentFeature : dependentFeatures) {
				dependentFeatureList.add(dependentFeature);
			}
		}
		for (String refPluginFeatureName : dependentFeatureList) {
			PluginDescription pd = featurePluginMap.get(refPluginFeatureName);
			if (pd != null) {
				dependentPlugins.add(getPluginById(pd.getPluginId()));
				if (Constants.DEBUG) {
					Log.d(TAG,
							"插件" + description.getPluginId() + "依赖的插件的为："
									+ pd.getPluginId());
				}
			}
		}
		PluginDescription[] dependentPLArray = new PluginDescription[dependentPlugins
				.size()];
		dependentPlugins.toArray(dependentPLArray);
		return dependentPLArray;
	}

	/**
	 * @return the pluginMap
	 */
	public HashMap<String, PluginDescription> getPluginMap() {
		return pluginMap;
	}

	/**
	 * @return the featurePluginMap
	 */
	public HashMap<String, PluginDescription> getFeaturePluginMap() {
		return featurePluginMap;
	}

	/**
	 * @return a copy of the commonFeatureList
	 */
	public List<String> getCommonFeatureList() {
		List<String> result = new ArrayList<String>();
		result.addAll(commonFeatureList);
		return result;
	}

}
