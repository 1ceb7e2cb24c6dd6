/*
 * Concurrent map from plugin ID to one implementation.
 */
package com.mellario.plugin.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按插件ID保存每个插件的实现(类加载器、资源)
 */
public class ImplHolder<T> {

	private final Map<String, T> implMap = new ConcurrentHashMap<String, T>();

	public T getImpl(String pluginId) {
		// A null pluginId throws NullPointerException, since ConcurrentHashMap allows no null
		// keys.
		return implMap.get(pluginId);
	}

	public Map<String, T> getImplMap() {
		return implMap;
	}
}
