package com.mellario.plugin.api.bean;

/**
 * 插件集的主入口描述
 */
public class MainEntranceDescription {
}
