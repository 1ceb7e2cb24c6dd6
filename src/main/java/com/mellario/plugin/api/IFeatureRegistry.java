/*
 * Registers and looks up feature objects by name or by class, with the result typed by the
 * caller's generic.
 */
package com.mellario.plugin.api;

/**
 * 插件容器的Feature注册表
 */
public interface IFeatureRegistry {

	void registerFeature(String featureName, Object feature);

	void registerFeature(Class<?> featureClz, Object feature);

	<F> F queryFeature(String featureName);

	<F> F queryFeature(Class<?> featureClz);

	void destory();
}
