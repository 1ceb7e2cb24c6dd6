/*
 * Process-wide settings kept as public static, non-final fields, so any code can change them at
 * run time.
 */
package com.mellario.plugin.api;

/**
 * 插件容器的配置
 */
public class PluginConfig {

	/** 没有指定Fragment时ShardActivity显示的Fragment */
	public static String defaultFragment = null;
	/** 系统重建Activity时是否交给系统恢复 */
	public static boolean activityRebuild = false;
	/** 是否检查插件注册和查询的Feature在描述文件中声明 */
	public static boolean checkDepsFeature = true;
	/** 是否允许插件检查更新 */
	public static boolean checkPluginUpdate = false;
	/** ShardActivity等待容器开始启动的次数(每次500ms) */
	public static int waitStartTryTime = 0;
	/**
	 * Default 6, beside the try counter above, which starts at 0.
	 */
	public static int waitStartRetryTime = 6;
	/** ShardActivity等待容器启动完成的次数(每次200ms) */
	public static int waitBootingTryNum = 0;
	public static int waitBootingRetryNum = 50;
}
