/*
 * Builds one JSON log record for the plugin container through chained setters, each returning
 * this. The constructor always writes container_version and also copies in plugin versions that an
 * earlier instance stored in static fields. Status codes passed to setLogType are the int
 * constants; string constants for failure kinds are defined alongside. toJsonString yields the
 * text that PluginLogUtil queues.
 */
package com.mellario.plugin.log;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件日志
 * 
 */
public class PluginLog {
	/** 获取描述文件成功 */
	public static int GETDESCFILESUCCEED =  1;
	/** 必备插件启动成功  */
	public static int STARTSUCCEED =  2;
	/** 插件显示、下载功能成功（下载到可用并且完成加载） */
	public static int DOWNLOADPLGSUCCEED =  3;
	/** 更新描述文件成功 */
	public static int UPDDESFILESUCCEED =  4;
	/** 插件容器错误（有且仅本容器内的错误，包括所有插件发生错误） */
	public static int PLUGINCONTAINERERROR =  5;	
	/** 获取描述文件失败 */
	public static String GETDESCFILEFAILED =  "GetDescFileFailed";
	/** 必备插件启动失败  */
	public static String STARTFAILED =  "BootFailed";
	/** 插件显示、下载功能失败（下载到可用并且插件失败加载） */
	public static String DOWNLOADPLGFAILED =  "PluginDownloadFailed";
	/** 更新描述文件失败 */
	public static String UPDDESFILFAILED =  "UpdateDesFileFailed";

	/** 容器的版本 */
	private static final int container_version = 42;
	/** 服务插件的版本 */
	public static int APPPLUGINVERSION = -1;
	/** 服务插件更新的版本 */
	public static int APPPLUGINUPDATEVERSION = -1;
	/** 日志JSON对象 */
	private JSONObject jsonObject = new JSONObject();
	
	public PluginLog() {
		try {
			jsonObject.put("container_version", container_version);
			// -1 marks a version that no instance has reported yet, so the key is left out.
			if (APPPLUGINVERSION != -1) {
				jsonObject.put("plugin_version", APPPLUGINVERSION);
			}
			if (APPPLUGINUPDATEVERSION != -1) {
				jsonObject.put("new_version", APPPLUGINUPDATEVERSION);
			}
		} catch (JSONException e) {
			Log.e("PluginLog", "setLogType error: " + e.getMessage());
		}
	}
	
	/**
	 * 设置日志的类型
	 * 
	 * @param logTypeId
	 */
	public PluginLog setLogType(int logTypeId) {

		try {
			jsonObject.put("status", logTypeId);
		} catch (JSONException e) {
			Log.e("PluginLog", "setLogType error: " + e.getMessage());
		}
		return this;
	}
	
	/**
	 * 设置启动的时间
	 * 
	 * @param bootTime
	 */
	public PluginLog setBootTime(long bootTime){
		try {
			jsonObject.put("boot_time", bootTime);
		} catch (JSONException e) {
			Log.e("PluginLog", "setBootTime error: " + e.getMessage());
		}
		return this;
	}
	
	/**
	 * 插件版本
	 * 
	 * @param appPluginVersion
	 */
	public PluginLog setAppPluginVersion(int appPluginVersion) {
		// Only the first reported version is kept statically: after setAppPluginVersion(5) then
		// (6), later new instances start with plugin_version 5 while this one holds 6.
		if(APPPLUGINVERSION == -1){
			APPPLUGINVERSION = appPluginVersion;
		}
		try {
			jsonObject.put("plugin_version", appPluginVersion);
		} catch (JSONException e) {
			Log.e("PluginLog", "setAppPluginVersion error: " + e.getMessage());
		}
		return this;
	}
	
	/**
	 * 插件更新的版本
	 * 
	 * @param appPluginUpdateVersion
	 */
	public PluginLog setAppPluginUpdateVersion(int appPluginUpdateVersion) {

		// Same first-value-wins rule as the plugin version, for the key new_version.
		if(APPPLUGINUPDATEVERSION == -1){
			APPPLUGINUPDATEVERSION = appPluginUpdateVersion;
		}
		try {
			jsonObject.put("new_version", appPluginUpdateVersion);
		} catch (JSONException e) {
			Log.e("PluginLog", "setMessage error: " + e.getMessage());
		}
		return this;
	}

	/**
	 * 设置插件一个错误信息（更新和下载插件的错误信息） 
	 * 
	 * @param message
	 */
	public PluginLog setErrorMessage(String message) {
		// Null or empty text is ignored, leaving error_desc absent rather than empty.
		if (!TextUtils.isEmpty(message)) {
			try {
				jsonObject.put("error_desc", message);
			} catch (JSONException e) {
				Log.e("PluginLog", "setErrorMessage : " + e.getMessage());
			}
		}
		return this;
	}
	
	/**
	 * 自定义的异常信息
	 * 
	 * @param message
	 */
	public PluginLog setDefinedExceptionMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				jsonObject.put("exception_desc", message);
			} catch (JSONException e) {
				Log.e("PluginLog", "setDefinedExceptionMessage error: " + e.getMessage());
			}
		}
		
		return this;
	}
	
	/**
	 * 转化为Json字符串 
	 */
	public String toJsonString() {
		return jsonObject.toString();
	}

}
