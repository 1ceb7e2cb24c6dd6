/*
 * Handles a plugin's update request by starting a background thread. The thread points the
 * IPluginUpdateManager at the description file URL for that app, then asks it to check and update
 * plugin versions.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.util.Log;

import com.mellario.plugin.api.IPluginUpdateListener;
import com.mellario.plugin.api.IPluginUpdateManager;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.biz.ContainerInfo;

/**
 * 插件请求更新时, 取其插件集在协议服务器上的描述文件并交给插件更新管理下载
 */
public class PluginUpdateListener implements IPluginUpdateListener {

	private static final String TAG = PluginUpdateListener.class.getSimpleName();

	private final IPluginUpdateManager pluginUpdateManager;
	private final Context context;

	public PluginUpdateListener(IPluginUpdateManager pluginUpdateManager, Context context) {
		this.pluginUpdateManager = pluginUpdateManager;
		this.context = context;
	}

	/**
	 * 插件集描述文件的地址
	 */
	public static String buildPdUrl(String address, String appName) {
		// With address "A" and appName "gamecenter" this gives "A/pandora/plugindesc/gamecenter";
		// a null address puts the text "null" in front.
		return address + "/pandora/plugindesc/" + appName;
	}

	@Override
	public void checkPluginUpdate(final String appName) {
		// Nothing is started while update checks are switched off in PluginConfig.
		if (!PluginConfig.checkPluginUpdate) {
			Log.i(TAG, "插件更新未开启");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, context.getPackageName() + " 检查插件更新:" + appName);
				// ContainerInfo.protolAddr is read on the worker thread when it runs, so it must
				// be set by then. The URL is set before the check call on that same thread.
				pluginUpdateManager.setDescriptionFileUrl(buildPdUrl(ContainerInfo.protolAddr, appName));
				pluginUpdateManager.checkAndUpdatePluginVersion();
			}
		}).start();
	}
}
