/*
 * A name-to-object registry. The class-keyed methods delegate to the string-keyed ones using the
 * class's canonical name. Registration and lookup are synchronized on the instance. The
 * constructor registers the registry under its own interface name, so that name is taken from the
 * start.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;

import java.util.HashMap;

/**
 * <p>
 * 功能描述 : Feature注册机制的实现类
 */
public class FeatureRegistryImpl implements IFeatureRegistry {

	private static final String TAG= "FeatureRegistryImpl";
	
	private final HashMap<String, Object> featureMap= new HashMap<String, Object>();

	/**
	 * 构造函数，注册自身
	 */
	public FeatureRegistryImpl(){
		registerFeature(IFeatureRegistry.class.getCanonicalName(), this);
	}
	
	@Override
	public void registerFeature(String featureName, Object feature) {
		synchronized (this) {
			// Only a non-null existing value counts as a duplicate. A name registered with null
			// can be registered again, while a second non-null registration throws.
			if(featureMap.get(featureName)!= null){
				Log.e(TAG, "重复的feature名称，请检查");
				throw new RuntimeException("重复的feature名称,请检查");
			}
			featureMap.put(featureName, feature);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <F> F queryFeature(String featureName) {
		synchronized (this) {
			return (F) featureMap.get(featureName);
		}
	}

	@Override
	public <F> F queryFeature(Class<?> featureClz) {
		return queryFeature(featureClz.getCanonicalName());
	}

	@Override
	public void registerFeature(Class<?> featureClz, Object feature) {
		registerFeature(featureClz.getCanonicalName(), feature);
	}

	@Override
	public void destory() {
		// Clearing also removes the registry's own entry, so querying IFeatureRegistry afterwards
		// returns null.
		featureMap.clear();
	}
}
