/*
 * Initializes a plugin after first initializing every plugin it depends on. initPlugin recurses
 * into the dependencies that the dependency manager returns. It then loads the plugin's facade and
 * checks that each feature the plugin declares as a dependency is registered or exists as a
 * fragment. Next it gives the facade a per-plugin registry wrapper, creates the plugin's
 * resources, marks the plugin STARTED and notifies listeners. The inner wrapper always passes
 * registrations through to the shared registry; when PluginConfig.checkDepsFeature is on, it
 * limits queries to the plugin's own dependencies and the set's common features.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 处理初始化的过程
 */
public class PluginInitializer {

    private static final String TAG = PluginInitializer.class.getName();

    /**
     * Shared registry used for dependency checks, the fragment pool lookup and the start notifier,
     * and backing every PluginFeatureRegistry this class creates.
     */
    private final IFeatureRegistry featureRegistry;
    /**
     * The constructor casts the interface to PluginStatusManager, so passing any other
     * implementation fails with ClassCastException.
     */
    private final PluginStatusManager pluginStatusManager;
    /**
     * Not final: setPluginDepsMgr can replace it, and each initPlugin call reads whichever manager
     * is current.
     */
    private IPluginDependentManager pluginDependentManager;

    /**
     * Read only by PluginFeatureRegistry. A checked query whose name is not a declared dependency
     * reads its common features, so this must be set before such queries run.
     */
    private PluginSetDescription pluginSet;

    public void setPluginSetDescription(PluginSetDescription pluginSet) {
        this.pluginSet = pluginSet;
    }

    public void setPluginDepsMgr(IPluginDependentManager pluginDependentManager) {
        this.pluginDependentManager = pluginDependentManager;
    }

    public PluginInitializer(IFeatureRegistry featureRegistry, IPluginStatusManager pluginStatusManager,
            IPluginDependentManager pluginDependentManager) {
        this.featureRegistry = featureRegistry;
        this.pluginStatusManager = (PluginStatusManager) pluginStatusManager;
        this.pluginDependentManager = pluginDependentManager;
    }

    /**
     * 初始化插件
     * 
     * @param plugin
     * 
     */
    public void initPlugin(PluginDescription plugin) {
        long startTime;
        long durationTime;
        // STARTED is set only after every step has succeeded, so a plugin whose initialization
        // threw or whose facade was null is attempted again on the next call. The same check stops
        // a dependency shared by two plugins from being started twice.
        if (!isPluginInitialized(plugin)) {
            // The timings around each step are used only for debug logs when Constants.DEBUG is
            // set.
            startTime = System.currentTimeMillis();
            // 解决依赖插件
            PluginDescription[] dependentPlugins = pluginDependentManager.getDependentPlugins(plugin);
            durationTime = TimeUtil.calBetweenTime(startTime, System.currentTimeMillis());
            if (Constants.DEBUG)
                Log.d(TAG, plugin.getPluginId() + "的依赖解决的时间" + durationTime + " ms");

            if (dependentPlugins != null && dependentPlugins.length > 0) {
                // Dependencies start depth-first before this plugin, so the features they register
                // already exist when checkDepsFeatures runs below.
                for (PluginDescription dependentPlugin : dependentPlugins) {
                    initPlugin(dependentPlugin);
                }
            }
            if (Constants.DEBUG)
                Log.i(TAG, String.format("正在初始化插件%s-%s", plugin.getPluginId(), plugin.getVersion()));

            startTime = System.currentTimeMillis();
            // 载入插件的ClassLoader
            final IPluginFacade pluginFacade = PluginFacadeLoader.getPluginFacade(plugin);
            durationTime = TimeUtil.calBetweenTime(startTime, System.currentTimeMillis());
            if (Constants.DEBUG)
                Log.d(TAG, plugin.getPluginId() + "载入classloader的时间" + durationTime + " ms");

            // A null facade only logs an error and leaves the status untouched, so nothing is
            // marked STARTED or notified.
            if (pluginFacade != null) {
                startTime = System.currentTimeMillis();
                // 检查依赖的Feature
                checkDepsFeatures(plugin);
                durationTime = TimeUtil.calBetweenTime(startTime, System.currentTimeMillis());
                if (Constants.DEBUG)
                    Log.d(TAG, plugin.getPluginId() + "检查依赖的时间" + durationTime + " ms");
                // 初始化插件，调用pluginFacade.initPlugin方法
                pluginFacade.initPlugin(new PluginFeatureRegistry(plugin));
                startTime = System.currentTimeMillis();
                // 初始化插件对应的PluginResource
                PluginResource.createOrGetResource(plugin);
                durationTime = TimeUtil.calBetweenTime(startTime, System.currentTimeMillis());
                if (Constants.DEBUG)
                    Log.d(TAG, plugin.getPluginId() + "的初始化Resource的时间" + durationTime + " ms");
                // 设置状态为启动完成
                pluginStatusManager.setPluginStatus(plugin.getPluginId(), plugin.getVersion(), PluginStatus.STARTED);
                /**
                 * 通知启动完成
                 */
                notifyPluginStarted(plugin);

            } else {
                Log.e(TAG, "pluginFacade 为空初始化插件失败.");
            }
        }

    }

    /**
     * A null or empty dependency list passes. Otherwise each name must resolve in the shared
     * registry or as a fragment. Example: with dependencies ["a", "b"], where "a" is registered
     * and "b" is neither a feature nor a fragment, the check throws and names "b".
     */
    private void checkDepsFeatures(PluginDescription plugin) {
        String[] deptsFeatures = plugin.getDeptsFeature();

        if (deptsFeatures != null && deptsFeatures.length > 0) {
            for (String deptsfeatureName : deptsFeatures) {

                if (featureRegistry.queryFeature(deptsfeatureName) == null) {
                    if (!isFragment(deptsfeatureName)) {
                        throw new RuntimeException("插件 " + plugin + " 依赖的feature：" + deptsfeatureName + " 为空，请检查！");
                    }

                }
            }
        }
    }

    /**
     * Fetches the fragment pool from the shared registry by class and treats a non-null fragment
     * under that name as a satisfied dependency. The pool is used without a null check, so the
     * registry is expected to hold one whenever a dependency is missing.
     */
    private boolean isFragment(String deptsfeatureName) {
        IFragmentInstancePool fragmentInstancePool = featureRegistry.queryFeature(IFragmentInstancePool.class);
        return fragmentInstancePool.getFragment(deptsfeatureName) != null;

    }

    /**
     * A null status means no status was ever recorded. Only a status equal to STARTED counts as
     * initialized.
     */
    private boolean isPluginInitialized(PluginDescription plugin) {
        return pluginStatusManager.getPluginStatus(plugin.getPluginId()) != null
                && pluginStatusManager.getPluginStatus(plugin.getPluginId()).equals(PluginStatus.STARTED);
    }

    /**
     * Notification is optional: when no PluginStateNotifySupport is registered, the method only
     * writes a debug log and returns normally.
     */
    private void notifyPluginStarted(PluginDescription plugin) {
        PluginStateNotifySupport pluginStateNotifySupport = featureRegistry
                .queryFeature(PluginStateNotifySupport.class);
        if (pluginStateNotifySupport != null) {
            if (Constants.DEBUG)
                Log.i(TAG, String.format("插件加载完毕%s-%s", plugin.getPluginId(), plugin.getVersion()));
            pluginStateNotifySupport.notifyStarted(plugin);
        } else {
            if (Constants.DEBUG)
                Log.i(TAG, "没有对应的插件启动成功实现，忽略！");
        }
    }

    /**
     * Per-plugin view over the shared registry, handed to one plugin's facade and bound to that
     * plugin's descriptor.
     */
    private class PluginFeatureRegistry implements IFeatureRegistry {

        private final PluginDescription plugin;
        
        public PluginFeatureRegistry(PluginDescription plugin) {
            super();
            this.plugin = plugin;
        }

        private List<String> getProvidedFeatures() {
            // Null arrays become empty lists, so the contains checks below never meet a null list.
            return plugin.getCapability() != null ? Arrays.asList(plugin.getCapability()) : new ArrayList<String>();
        }

        private List<String> getDepsFeatures() {
            return plugin.getDeptsFeature() != null ? Arrays.asList(plugin.getDeptsFeature()) : new ArrayList<String>();
        }

        private List<String> getCommonFeatures() {
            return pluginSet.getCommonFeatures() != null ? Arrays.asList(pluginSet.getCommonFeatures())
                    : new ArrayList<String>();
        }

        /**
         * 注册插件所提供的 Feature，只能注册插件
         * 描述文件提供的的Feature名，否则出错。
         */
        @Override
        public void registerFeature(String featureName, Object feature) {
            // When checks are on, a name not listed in the plugin's capabilities is only logged as
            // an error. The registration still goes through to the shared registry in every case.
            if (PluginConfig.checkDepsFeature) {
                // 检查是否是插件所提供的feature
                if (this.getProvidedFeatures().contains(featureName)) {

                    if (Constants.DEBUG)
                        Log.i(TAG, "注册Feature：" + featureName);
                } else {
                    Log.e(TAG, String.format("该Feature:%s 没有在描述文件里体现，请检查！", featureName));
                }
            }
            // 调用父Registry 注册feature
            PluginInitializer.this.featureRegistry.registerFeature(featureName, feature);
        }

        /**
         * 注册插件所提供的 Feature，只能注册插件
         * 描述文件提供的的Feature名，否则出错。
         */
        @Override
        public void registerFeature(Class<?> featureClz, Object feature) {

            // Class-based keys use the canonical name, so registering by class and by that name
            // string write the same entry.
            this.registerFeature(featureClz.getCanonicalName(), feature);
        }

        /**
         * 查询的Feature只能是该插件所依赖的Feature， 或者是commonFeature,不可以取其他已实现Feature
         */
        @Override
        public <F> F queryFeature(String featureName) {
            F feature = null;
            // With checks off, any name passes straight through to the shared registry.
            if (PluginConfig.checkDepsFeature) {
                // Allowed names are the plugin's declared dependencies, the set's common features,
                // any name containing "com.mellario.plugin", and "androidContext". Any other name
                // throws.
                if (this.containFeature(this.getDepsFeatures(), featureName)
                        || isPlatformCommonFeature(this.getCommonFeatures(), featureName)) {
                    if (Constants.DEBUG)
                        Log.i(TAG, "获取依赖的Feature：" + featureName);
                    feature = PluginInitializer.this.featureRegistry.queryFeature(featureName);

                } else {
                    // Rejected names throw instead of returning null, so a plugin cannot read
                    // features it did not declare.
                    throw new RuntimeException(String.format("试图获取不属于该插件的feature:%s，请检查依赖", featureName));
                }
            } else {
                feature = PluginInitializer.this.featureRegistry.queryFeature(featureName);
            }
            return feature;
        }

        /**
         * 按类名查询Feature，规则同 queryFeature(String)。
         */
        @Override
        public <F> F queryFeature(Class<?> featureClz) {

            // Keys by canonical name. For example, IFragmentInstancePool becomes
            // "com.mellario.plugin.api.IFragmentInstancePool", which contains
            // "com.mellario.plugin" and so always passes the check.
            return this.queryFeature(featureClz.getCanonicalName());
        }

        @Override
        public void destory() {

        }

        /**
         * The package test is a substring match, so any name containing that text is allowed, not
         * only names that start with it.
         */
        private boolean isPlatformCommonFeature(List<String> commonFeatures, String featureName) {
            return commonFeatures.contains(featureName) || featureName.contains("com.mellario.plugin")
                    || featureName.equals("androidContext");
        }

        /**
         * Compares by equals in order and returns on the first match.
         */
        private boolean containFeature(List<String> compareFeatures, String featureName) {
            for (String comparedName : compareFeatures) {
                if (comparedName.equals(featureName)) {
                    return true;
                }
            }

            return false;
        }

    }

}
