/*
 * Pairs a Class object with an instance and rejects null for either one in the constructor. Both
 * fields are final, so a pair never changes after it is built.
 */
package com.mellario.plugin.api;

/**
 * 公共特征能力。
 * 
 */
public class CommonFeature {

    private final Class<?> featureClass;

    private final Object feature;

    public CommonFeature(Class<?> clazz, Object feature) {
        if (clazz == null || feature == null) {
            throw new RuntimeException("CommonFeature的feature名或者实例不能为空");
        }

        this.featureClass = clazz;
        this.feature = feature;
    }

    /**
     * @return the featureClass
     */
    public Class<?> getFeatureClass() {
        return featureClass;
    }

    /**
     * @return the feature
     */
    public Object getFeature() {
        return feature;
    }
}
