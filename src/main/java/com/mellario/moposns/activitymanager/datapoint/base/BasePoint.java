/*
 * Collects the fields shared by every data point (access path, access time, user id) and turns
 * them into a fastjson JSONObject. Setters return this so they can be chained. getJsonObj writes
 * ACCESS_PATH and USER_ID through putStringValue, which turns null into an empty string, but
 * writes ACCESS_TIME directly.
 */
package com.mellario.moposns.activitymanager.datapoint.base;

import com.alibaba.fastjson.JSONObject;

/**
 * 基础数据点的基类
 */
public class BasePoint  implements IGetJsonObj
{
	
	private String accessPath;
	private String accessTime;
	private String skyIdStr;

	public String getAccessPath() {
		return accessPath;
	}

	public BasePoint setAccessPath(String accessPath) {
		this.accessPath = accessPath;
		return this;
	}

	public String getAccessTime() {
		return accessTime;
	}

	public BasePoint setAccessTime(String accessTime) {
		this.accessTime = accessTime;
		return this;
	}

	public String getSkyIdStr() {
		return skyIdStr;
	}

	public BasePoint setSkyIdStr(String skyIdStr) {
		this.skyIdStr = skyIdStr;
		return this;
	}

	@Override
	public JSONObject getJsonObj()
	{
		JSONObject returnJson = new JSONObject();
		
		putStringValue(returnJson, "ACCESS_PATH", getAccessPath());
		// The time is put as is, so a null time is not replaced by "" the way the other two keys
		// are.
		returnJson.put("ACCESS_TIME", getAccessTime());
		putStringValue(returnJson, "USER_ID", getSkyIdStr());
		
		return returnJson;
	}

	/**
	 * Does nothing when json or key is null; otherwise the key is always written, with "" standing
	 * in for a null value.
	 */
	public void putStringValue(JSONObject json , String key ,String value)
	{
		if(json != null && key != null)
		{
			if(value != null)
			{
				json.put(key, value);
			}
			else
			{
				json.put(key, "");
			}
		}
	}
	
	
}
