/*
 * Lets an object hand over its data as a fastjson JSONObject.
 */
package com.mellario.moposns.activitymanager.datapoint.base;

import com.alibaba.fastjson.JSONObject;

public interface IGetJsonObj {

	JSONObject getJsonObj();
}
