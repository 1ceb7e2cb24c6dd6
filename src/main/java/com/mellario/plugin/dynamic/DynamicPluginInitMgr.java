/*
 * Checks whether a batch of downloaded plugins can be registered at runtime and, if it can,
 * registers each one with the dependency manager taken from the feature registry. A plugin id that
 * is already known rejects the whole batch before anything changes. After that, plugins are walked
 * in order and the first capability that already exists stops the walk with false. Any plugins
 * earlier in the list have already been passed to initPlugin by then.
 */
package com.mellario.plugin.dynamic;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.impl.PluginDependentManager;

import java.util.List;

/**
 *<p>功能描述  : 动态下载更新插件初始化</p>
 */
public class DynamicPluginInitMgr {
	
	private static final String TAG = DynamicPluginInitMgr.class
			.getSimpleName();
	
	/**
	 * 动态初始化插件
	 * <p>
	 * 1、如果存在相同的插件，则不允许动态初始化
	 * <p>
	 * 2、如果插件的Features与现有的有重复，也不允许动态初始化
	 * 
	 */
	public static boolean initDynamicPlugin(IFeatureRegistry featureRegistry,
			List<PluginDescription> dynamicPluginList) {

		Log.i(TAG, "准备动态初始化插件");
		boolean allow = true;

		// A null list returns false before the registry is touched. An empty list passes both
		// checks and returns true without registering anything.
		if (dynamicPluginList == null) {
			allow = false;
			Log.e(TAG, "initDynamicPlugin 失败，参数为空");
			return allow;
		}

		// queryFeature is generic, so its result is assigned straight to the concrete
		// PluginDependentManager type.
		PluginDependentManager pluginDependentManager = featureRegistry
				.queryFeature(IPluginDependentManager.class);

		{// 判断当前插件管理器时候有重复的插件
			for (PluginDescription pd : dynamicPluginList) {
				// This pass covers the whole list before any initPlugin call, so a duplicate id
				// leaves the manager unchanged.
				if (pluginDependentManager.getPluginById(pd.getPluginId()) != null) {
					allow = false;
					break;
				}
			}
		}

		Log.i(TAG, "是否允许动态初始的结果为" + allow);

		if (allow) {// 没有发现重复的，逐个检查是否有重复的Feature声明并初始化
			for (PluginDescription pd : dynamicPluginList) {
				if (pd.getCapability() != null && pd.getCapability().length > 0) {
					for (String feature : pd.getCapability()) {
						if (pluginDependentManager.isFeatureExist(feature)) {
							allow = false;
							Log.i(TAG, String
									.format("该插件%s对应的feature %s 已经存在，初始化失败",
											pd.getPluginId(), feature));
							// Returning here skips initPlugin for this plugin and for every plugin
							// after it.
							return allow;
						}
					}
				}
				// 添加插件描述文件以及状态管理
				pluginDependentManager.initPlugin(pd);
			}
		}

		return allow;
	}

}
