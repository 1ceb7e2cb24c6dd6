package com.mellario.plugin.api;

/**
 * 插件请求检查其插件集的更新
 */
public interface IPluginUpdateListener {

	/**
	 * @param appName 插件集在协议服务器上的名字
	 */
	void checkPluginUpdate(String appName);
}
