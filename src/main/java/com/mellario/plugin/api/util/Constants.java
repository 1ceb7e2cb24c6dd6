/*
 * Global switches: a mutable DEBUG flag and the signature-check flag that PluginClassLoader reads.
 */
package com.mellario.plugin.api.util;

public class Constants {

	public static boolean DEBUG = false;

	/** 加载插件前校验其签名与宿主一致 */
	public static final boolean VERIFY_SIGNATURE = true;
}
