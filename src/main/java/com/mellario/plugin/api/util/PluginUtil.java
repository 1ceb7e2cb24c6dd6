/*
 * Shared container state kept as static flags, plus helpers that reach the Android context, the
 * on-disk plugin repository and the plugin owning a feature through FeatureRegistryHolder.
 */
package com.mellario.plugin.api.util;

import android.content.Context;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.impl.PluginApplication;

import java.io.File;

/**
 * 插件容器的状态与常用方法
 */
public class PluginUtil {

	public static volatile boolean PluginsBooted = false;
	public static volatile boolean PluginsBooting = false;
	public static volatile boolean exceptionBoot = false;
	/** 当前插件描述文件的版本 */
	public static int PluginDescVersion;
	public static String bizVersion;

	public static Context getRootContext() {
		IFeatureRegistry registry = FeatureRegistryHolder.getFeatureRegisry();
		// Prefers the registry's "androidContext" feature. It falls back to PluginApplication's
		// instance when no registry is set or the registry lacks that feature.
		Context context = registry == null ? null : (Context) registry.queryFeature("androidContext");
		return context != null ? context : PluginApplication.getInstance();
	}

	public static String getPluginRepoPath() {
		// Gives <files dir>/repo; PluginClassLoader builds each APK path under it.
		return new File(getRootContext().getFilesDir(), "repo").getAbsolutePath();
	}

	public static PluginDescription getPluginByFeatureName(String featureName) {
		// A registry must already be set; the method returns null when no IPluginDependentManager
		// is registered.
		IPluginDependentManager manager = FeatureRegistryHolder.getFeatureRegisry().queryFeature(
				IPluginDependentManager.class);
		return manager == null ? null : manager.getPluginByFeatureName(featureName);
	}
}
