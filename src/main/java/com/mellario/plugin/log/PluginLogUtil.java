/*
 * Queues JSON log strings in one static list shared by all instances and static calls, then
 * delivers a copy to the app's PluginLogNotify feature looked up in the feature registry.
 */
package com.mellario.plugin.log;

import android.util.Log;

import com.mellario.plugin.api.log.PluginLogNotify;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件日志处理类
 * 
 */
public class PluginLogUtil {

	private static final String TAG = PluginLogUtil.class.getName();
	//存储日志的Json字符串
	private static List<String> jsonLogList = new ArrayList<String>();

	public PluginLogUtil() {
	}

	/**
	 * 添加日志
	 * 
	 * @param json
	 */
	public void addLog(String json) {
		jsonLogList.add(json);

	}

	public static void addLog(PluginLog log) {
		jsonLogList.add(log.toJsonString());
	}
	
	/**
	 * 通知应用发送容器日志
	 */
	public static void notifyLogReady(){
		Log.i(TAG,"通知应用发送容器日志");
		
		PluginLogNotify pln = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(PluginLogNotify.class);
		// Passes a copy, so clearing the queue afterwards does not empty the list the receiver
		// holds.
		List<String> tempLogList = new ArrayList<String>();
		tempLogList.addAll(jsonLogList);
		if(pln != null){
			pln.onLogReady(tempLogList);
			// The queue is emptied only after delivery; without a PluginLogNotify the logs stay
			// queued for the next call.
			jsonLogList.clear();
		}
		else{
			Log.w(TAG,"无法发送容器日志,插件App没有实现PluginLogNotify");
		}

	}

}
