/*
 * Static holder for the shared IFeatureRegistry; it is null until setFeatureRegisry runs and again
 * after destory().
 */
package com.mellario.plugin.api.util;

import com.mellario.plugin.api.IFeatureRegistry;

/**
 * 当前容器的Feature注册表
 */
public class FeatureRegistryHolder {

	/**
	 * Volatile, so a registry set on one thread is seen by reader threads.
	 */
	private static volatile IFeatureRegistry featureRegistry;

	public static IFeatureRegistry getFeatureRegisry() {
		return featureRegistry;
	}

	public static void setFeatureRegisry(IFeatureRegistry registry) {
		featureRegistry = registry;
	}

	public static void destory() {
		featureRegistry = null;
	}
}
