/*
 * One-method callback with no arguments, signalled once plugin downloads finish.
 */
package com.mellario.plugin.impl;

/**
 * 插件全部下载完成
 */
public interface PluginDownloadListener {

	void onDownloadSucceed();
}
