/*
 * Static, process-wide container state; PluginUpdateListener builds update URLs from protolAddr.
 */
package com.mellario.plugin.api.biz;

/**
 * 容器的运行信息
 */
public class ContainerInfo {

	/** 协议服务器地址 */
	public static String protolAddr;
	public static String sessionId;
	/** 客户端类型, 未设置时为0 */
	public static int clientType;
}
