/*
 * Handles a finished plugin download by bringing the downloaded plugins up without a restart. The
 * list given to setDynamicPluginList is handed to DynamicPluginInitMgr. If that list is accepted,
 * each plugin gets status tracking and initialization, and any PluginUpdateStatusNotify registered
 * in the feature registry is told which plugins started. setDynamicPluginList has to be called
 * before onDownloadSucceed fires. Otherwise the initial empty list is accepted, nothing is
 * initialized and the notifier receives an empty list.
 */
package com.mellario.plugin.dynamic;

import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.PluginUpdateStatusNotify;
import com.mellario.plugin.impl.PluginDownloadListener;
import com.mellario.plugin.impl.PluginInitializer;
import com.mellario.plugin.impl.PluginStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>功能描述  :动态插件加载器
 */
public class DynamicPluginsLoader implements PluginDownloadListener{
	
	private static final String TAG= DynamicPluginsLoader.class.getName();
	
	private PluginInitializer pluginInitializer;
	private final IFeatureRegistry featureRegistry;
	private final PluginStatusManager pluginStatusMgr;
	private List<PluginDescription> dynamicPluginList= new ArrayList<PluginDescription>();
	
	public DynamicPluginsLoader(PluginInitializer pluginInitializer,
			IFeatureRegistry featureRegistry, PluginStatusManager pluginStatusMgr) {
		this.pluginInitializer = pluginInitializer;
		this.featureRegistry = featureRegistry;
		this.pluginStatusMgr = pluginStatusMgr;
	}

	public void setDynamicPluginList(List<PluginDescription> dynamicPluginList) {
		this.dynamicPluginList = dynamicPluginList;
	}

	@Override
	public void onDownloadSucceed() {
		Log.i(TAG, "监听到插件下载成功......");
		//加载下载插件
		boolean load= DynamicPluginInitMgr.initDynamicPlugin(featureRegistry,dynamicPluginList);
		if(load){
			// The first pass sets up status for every plugin and initializes ApiPluginDescription
			// plugins ahead of the others. The second pass then calls initPlugin on every plugin,
			// including the ones initialized here.
			for(PluginDescription descrption: dynamicPluginList){
				pluginStatusMgr.init(descrption);
				if(descrption instanceof ApiPluginDescription){
					pluginInitializer.initPlugin(descrption);
				}
			}
			for(PluginDescription descrption: dynamicPluginList){
				pluginInitializer.initPlugin(descrption);
			}
			//通知插件启动完毕
			notifyPluginStatus();
		}else{
			// Reached when the list is null, when a plugin id already exists, or when a declared
			// feature already exists.
			Log.i(TAG, "不能动态加载本次更新的插件. 更新的插件不是全新的插件，而是旧有的版本升级");
			
		}
		
	}
	
	/**
	 * 通知插件启动完毕
	 */
	private void notifyPluginStatus(){
		PluginUpdateStatusNotify update= featureRegistry.queryFeature(PluginUpdateStatusNotify.class);
		// The notifier is optional; without one, loading still succeeds and is only logged.
		if(update!=null){
			Log.i(TAG, "通知插件动态加载完毕。"+ dynamicPluginList);
			update.onPluginStarted(dynamicPluginList);	
		}else{
			Log.i(TAG, "没有对应的插件通知实现，忽略！");
		}
	}
}
