/*
 * Builds client-operation data points and passes their JSON to the injected IDataPointSupport.
 * addClientOperationPoint creates a ClientOperationPoint and fills the shared base fields through
 * setBasePointData: the path, the user id read from the login info in shared memory, and the
 * current time. It then sets the action fields and appends getJsonObj(). commitTestDataPoint runs
 * that same path with four fixed sample records.
 */
package com.mellario.moposns.activitymanager.datapoint.manager;

import android.util.Log;

import com.mellario.moposns.activitymanager.datapoint.ClientOperationPoint;
import com.mellario.moposns.activitymanager.datapoint.base.BasePoint;
import com.mellario.moposns.api.IDataPointSupport;
import com.mellario.moposns.api.IGlobalShareData;
import com.mellario.moposns.api.bean.AccountLoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataPointManager
{
	private final IDataPointSupport _dataPointSupport;
	private final IGlobalShareData _shareData;

	public DataPointManager(final IDataPointSupport dataPointSupport, final IGlobalShareData globalShareData)
	{
		_dataPointSupport = dataPointSupport;
		_shareData = globalShareData;
	}

	// 查询skyid
	private String getSkyIdStr()
	{
		// Stays "" when no login info is stored, so USER_ID is then written as an empty string.
		String skyIdStr = "";

		// The stored value is cast directly, so a value of another type under this key throws
		// ClassCastException.
		AccountLoginInfo accountLoginInfo = (AccountLoginInfo) _shareData
				.getValueFromMemeory("Login_AccountLoginInfo_CurrentAccountLoginInfo");
		if(accountLoginInfo != null){
			// A login whose sky id was never set gives "0", not "", because AccountLoginInfo
			// defaults the id to 0.
			skyIdStr = Long.toString(accountLoginInfo.getSkyId());
		}
		
		return skyIdStr;
	}

	/**
	 * 添加客户端操作数据点
	 * @param actionStyle  客户端操作类型
	 * @param actionType  模块
	 * @param errorReason 失败原因
	 * @param accessPath  操作路径
	 */
	public void addClientOperationPoint(int actionStyle , int actionType ,String errorReason, String accessPath)
	{
	
		ClientOperationPoint clientOperationPoint = new ClientOperationPoint();
		// The time stamp is taken here, while the point is built, so each call records its own
		// second.
		setBasePointData(clientOperationPoint,accessPath,getSkyIdStr());
	
		clientOperationPoint.setActionStyle(actionStyle).setActionType(actionType).setErrorReason(errorReason);
		
		Log.i("DEBUG", "addClientOperationPoint");
		// The JSON is built from the field values as they are at this moment and then handed to
		// the support object.
		_dataPointSupport.append(clientOperationPoint.getJsonObj());
	}

	
	//获取当前时间
	private String getCurrentDateTimeString()
	{
		// A new SimpleDateFormat is made on each call, so no formatter instance is shared between
		// callers; the device's default time zone applies, with 24-hour time to the second.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();
		String currentTimeStr = df.format(currentDate);
		
		return currentTimeStr;
	}
	
	//设置基础数据
	private void setBasePointData(BasePoint basePoint ,String accessPath , String skyIdStr)
	{
		// A null point is skipped without an error.
		if(basePoint != null)
		{
			basePoint.setAccessPath(accessPath)
			         .setSkyIdStr(skyIdStr)
			         .setAccessTime(getCurrentDateTimeString());
		}
	}

	/**
	 * 测试插入数据的
	 */
	public void commitTestDataPoint()
	{
		Log.i("DEBUG", "mrpmangaer commitTestDataPoint start");
		testClientOperationPoint();
		Log.i("DEBUG", "mrpmangaer commitTestDataPoint end");
	}

	private void testClientOperationPoint()
	{
		// All four sample points use the same path and "success" as the error reason, and differ
		// only in style and type.
		String accessPath = "hall/toolbar";
		addClientOperationPoint(1, 1, "success", accessPath);
		addClientOperationPoint(2, 2, "success", accessPath);
		addClientOperationPoint(3, 3, "success", accessPath);
		addClientOperationPoint(1, 4, "success", accessPath);
	}

}
