/*
 * Exposes a plugin's ClassLoader; HOLDER is static, as every interface field is, and keeps one
 * loader per plugin ID.
 */
package com.mellario.plugin.api;

/**
 * 插件的类加载器
 */
public interface IPluginClassLoader {

	ImplHolder<IPluginClassLoader> HOLDER = new ImplHolder<IPluginClassLoader>();

	ClassLoader getSelf();
}
