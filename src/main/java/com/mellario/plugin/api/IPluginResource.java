/*
 * Gives access to a plugin's Resources and AssetManager and inflates views with them. It also
 * finds another plugin's resources by feature name or by class.
 */
package com.mellario.plugin.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * 插件的资源
 */
public interface IPluginResource {

	ImplHolder<IPluginResource> HOLDER = new ImplHolder<IPluginResource>();

	Resources getResources();

	AssetManager getAssets();

	View inflate(Context context, int resoure, ViewGroup root, boolean attachToRoot);

	IPluginResource getResource(String featureName);

	IPluginResource getResource(Class<?> plugin);
}
