/*
 * Creates and caches one IPluginFacade per plugin ID by loading the plugin's entrance class
 * through a PluginClassLoader. An API plugin gets a loader whose parent is this class's own loader
 * and is remembered as interfacePlugin; other plugins get the remembered API plugin's loader as
 * parent so they can see its classes. If no API plugin has been loaded yet, this class's loader is
 * used instead, so load order decides the parent.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.PluginDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件入口类加载器
 */
public class PluginFacadeLoader {

	private static final String TAG = "PluginFacadeLoader";

	/**
	 * Last API plugin passed to getPluginFacade; shared by every caller.
	 */
	public static PluginDescription interfacePlugin;

	/**
	 * A failed load stores nothing, so the next call for that ID tries again.
	 */
	private static Map<String, IPluginFacade> PLUGINFACADEMAP = new HashMap<String, IPluginFacade>();

	public static IPluginFacade getPluginFacade(PluginDescription pluginDesc) {
		if (PLUGINFACADEMAP.get(pluginDesc.getPluginId()) == null) {
			IPluginClassLoader interClassLoader;

			// API插件记为接口插件，父加载器使用本类的ClassLoader
			if (pluginDesc instanceof ApiPluginDescription) {
				interfacePlugin = pluginDesc;
				interClassLoader = new IPluginClassLoader() {
					@Override
					public ClassLoader getSelf() {
						return PluginFacadeLoader.class.getClassLoader();
					}
				};
			} else {
				interClassLoader = getInterfaceClassLoader();
			}
			IPluginClassLoader classLoader = PluginClassLoader
					.createOrGetClassLoader(pluginDesc, interClassLoader);

			// When no class loader is obtained, nothing is cached and null is returned.
			if (classLoader != null) {
				try {
					Class<?> pluginEntrance = classLoader.getSelf()
							.loadClass(pluginDesc.getEntrance());
					// newInstance needs an accessible no-argument constructor; a class that does
					// not implement IPluginFacade fails with a ClassCastException, which these
					// catch clauses do not handle.
					IPluginFacade plugin = (IPluginFacade) pluginEntrance
							.newInstance();
					PLUGINFACADEMAP.put(pluginDesc.getPluginId(), plugin);
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "找不到对应 的插件Facade", e);
				} catch (InstantiationException e) {
					Log.e(TAG, "实例化失败", e);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "参数错误", e);
				}
			}
		}
		return PLUGINFACADEMAP.get(pluginDesc.getPluginId());
	}

	private static IPluginClassLoader getInterfaceClassLoader() {
		if (interfacePlugin != null) {
			// Uses the loader stored under the API plugin's ID in PluginClassLoader.HOLDER.
			return PluginClassLoader.HOLDER.getImpl(interfacePlugin
					.getPluginId());
		} else {
			return new IPluginClassLoader() {
				@Override
				public ClassLoader getSelf() {
					return PluginFacadeLoader.class.getClassLoader();
				}
			};
		}
	}

}
