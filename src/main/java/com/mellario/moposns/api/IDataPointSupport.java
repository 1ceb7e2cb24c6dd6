/*
 * Receives data points, each passed in as a fastjson JSONObject.
 */
package com.mellario.moposns.api;

import com.alibaba.fastjson.JSONObject;

/**
 * 数据点的收集, 由社区插件提供
 */
public interface IDataPointSupport {

	void append(JSONObject dataPoint);
}
