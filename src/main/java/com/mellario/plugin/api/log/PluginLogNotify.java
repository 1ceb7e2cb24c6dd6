/*
 * One-method callback; each list element is one log entry as a JSON string.
 */
package com.mellario.plugin.api.log;

import java.util.List;

/**
 * 容器日志就绪时通知插件, 由插件上传
 */
public interface PluginLogNotify {

	void onLogReady(List<String> jsonLogs);
}
