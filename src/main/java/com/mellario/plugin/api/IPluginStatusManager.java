package com.mellario.plugin.api;

/**
 * 插件状态管理, 以此名注册
 */
public interface IPluginStatusManager {
}
