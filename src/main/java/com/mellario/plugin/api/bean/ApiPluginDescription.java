/*
 * Plugin description subtype that adds no state; its constructor passes every argument unchanged
 * to PluginDescription.
 */
package com.mellario.plugin.api.bean;

/**
 * API插件, 先于普通插件启动, 其类加载器是普通插件的父加载器
 */
public class ApiPluginDescription extends PluginDescription {

	public ApiPluginDescription(String pluginId, String md5, String url, String entrance,
			String description, int version, String[] deptsFeature, String[] capability) {
		super(pluginId, md5, url, entrance, description, version, deptsFeature, capability);
	}
}
