package com.mellario.moposns.activitymanager;

/**
 * 社区界面创建时的回调, 由插件设置
 */
public interface OnCreateCallback {
}
