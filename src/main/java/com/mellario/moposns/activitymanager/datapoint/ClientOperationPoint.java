/*
 * Data point recording one client operation. It extends the base JSON with an action type, an
 * action style, an optional error text and a fixed log category. The setters return this so a
 * point can be filled in one chained expression. getJsonObj also writes the finished JSON to the
 * log.
 */
package com.mellario.moposns.activitymanager.datapoint;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mellario.moposns.activitymanager.datapoint.base.BasePoint;

/**
 * 客户端操作记录
 * 
 */
public class ClientOperationPoint extends BasePoint {
    /**
     * Numeric code of the operation, written out as ACTION_TYPE.
     */
    private long actionType; // 操作类型
    private long actionStyle; // 操作风格
    /**
     * Optional; written as ERROR_DESC through the base class helper instead of a direct put.
     */
    private String errorReason; // 错误原因
	

    public long getActionType() {
		return actionType;
	}

	public ClientOperationPoint setActionType(long actionType) {
		this.actionType = actionType;
		return this;
	}

	public long getActionStyle() {
		return actionStyle;
	}

	public ClientOperationPoint setActionStyle(long actionStyle) {
		this.actionStyle = actionStyle;
		return this;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public ClientOperationPoint setErrorReason(String errorReason) {
		this.errorReason = errorReason;
		return this;
	}
	@Override
	public JSONObject getJsonObj() {
		// Starts from the base class's fields. Keys added below overwrite any base key with the
		// same name.
		JSONObject jsonObject = super.getJsonObj();
        jsonObject.put("ACTION_TYPE",       getActionType());                        //操作类型    
        jsonObject.put("ACTION_STYLE",      getActionStyle());                        //操作风格
        putStringValue(jsonObject, "ERROR_DESC", getErrorReason());
        // Same category for every point of this class, marking it as a client action record.
        jsonObject.put("@LogCategory", "sns.client.action");
        // Logs the whole JSON at info level under the tag DEBUG each time the object is built.
        Log.i("DEBUG", "client.action:"+jsonObject.toString());
        return jsonObject;
	}
}
