package com.mellario.plugin.api;

/**
 * 插件容器，用来管理插件的生命周期
 * 
 */
public interface IPluginContainer{

	/**
	 * 开始插件的启动
	 */
	public void start();

	/**
	 * 开始插件的启动
	 */
	public void start(String appKey);

	/**
	 * 停止插件
	 */
	public void stop();

}
