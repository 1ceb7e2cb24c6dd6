/*
 * Single entry call through which a plugin receives the feature registry.
 */
package com.mellario.plugin.api;

/**
 * 插件入口, 每个插件的entrance实现此接口并有一个公开的无参构造方法
 */
public interface IPluginFacade {

	void initPlugin(IFeatureRegistry featureRegistry);
}
