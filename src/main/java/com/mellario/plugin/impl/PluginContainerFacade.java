/*
 * Registers the container's core services in a feature registry, building each service after the
 * services it is given. It first publishes the registry through FeatureRegistryHolder, then
 * registers the Android context, status and dependency managers, a PluginInitializer built on
 * both, activity and fragment services, the activity stack, signature setup, the dynamic plugin
 * loader, and finally the update manager and its listener. PluginContainer calls initPlugin once
 * from its constructor and afterwards queries three of these services by canonical name.
 */
package com.mellario.plugin.impl;

import com.mellario.android.download.IDownloadProvider;
import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.IPluginUpdateListener;
import com.mellario.plugin.api.IPluginUpdateManager;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.dynamic.DynamicPluginsLoader;

/**
 * 初始化容器基本服务
 */
public class PluginContainerFacade implements IPluginFacade {

	/**
	 * 注册容器启动的必要服务 ，如插件的加载，activity的分发，更新，状态管理等。
	 */
	@Override
	public void initPlugin(IFeatureRegistry featureRegistry) {
		// Set first, so code that reads FeatureRegistryHolder during the registrations below gets
		// this registry.
		FeatureRegistryHolder.setFeatureRegisry(featureRegistry);
		
		//注册 androidContext
		featureRegistry.registerFeature("androidContext", PluginApplication.getInstance());
		
		// 注册插件状态管理器
		PluginStatusManager statusManager = new PluginStatusManager();
		featureRegistry.registerFeature(
				IPluginStatusManager.class.getCanonicalName(), statusManager);
		
		// This method does not register a download provider; PluginUpdateManagerImpl receives null
		// unless one was registered earlier.
		IDownloadProvider downloadProvider = featureRegistry
				.queryFeature(IDownloadProvider.class.getCanonicalName());
		// 注册插件依赖管理器
		PluginDependentManager pluginDependentManager = new PluginDependentManager();
		featureRegistry.registerFeature(IPluginDependentManager.class
				.getCanonicalName(), pluginDependentManager);

		// 注册 PluginInitializer
		PluginInitializer pluginInitializer = new PluginInitializer(
				featureRegistry, statusManager, pluginDependentManager);
		// Keys are canonical class-name strings; PluginContainer queries with the same strings.
		featureRegistry.registerFeature(PluginInitializer.class
				.getCanonicalName(), pluginInitializer);

		// 注册IActivityAssigner服务，用于服务分发
		ActivityAssignerImpl activityAssigner = new ActivityAssignerImpl();
		featureRegistry.registerFeature(IActivityAssigner.class
				.getCanonicalName(), activityAssigner);
		// 注册IFragmentInstancePool服务，用于Fragment实例化
		FragmentInstancePoolImpl fragmentInstancePool = new FragmentInstancePoolImpl();
		featureRegistry.registerFeature(IFragmentInstancePool.class
				.getCanonicalName(), fragmentInstancePool);
		// 注册ActivityStack，用于存放Activity栈
		featureRegistry.registerFeature(ActivityStack.class, ActivityStack
				.getActivityStack());

		SignatureUtil.init(featureRegistry);

		// 注册DynamicPlugins 依赖PluginInitializer和FeatureRegistryImpl
		DynamicPluginsLoader dynamicPluginsLoader = new DynamicPluginsLoader(
				pluginInitializer, featureRegistry, statusManager);
		// The loader shares the same initializer and status manager instances, so plugins it loads
		// later update the same tables.
		featureRegistry.registerFeature(DynamicPluginsLoader.class
				.getCanonicalName(), dynamicPluginsLoader);

		// 注册 IPluginUpdate
		PluginUpdateManagerImpl pluginUpdate = new PluginUpdateManagerImpl(
				downloadProvider, statusManager, dynamicPluginsLoader);
		featureRegistry.registerFeature(IPluginUpdateManager.class
				.getCanonicalName(), pluginUpdate);
		
		// Wraps the update manager registered above and is registered last.
		PluginUpdateListener pluginUpdateListener = new PluginUpdateListener(pluginUpdate, PluginApplication.getInstance());
		featureRegistry.registerFeature(IPluginUpdateListener.class
				.getCanonicalName(), pluginUpdateListener);
	}

}
