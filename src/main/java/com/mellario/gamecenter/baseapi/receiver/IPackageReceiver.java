/*
 * Contract for package broadcasts; PackageReceiver passes doNotify as the inverse of the
 * disableAppUpdateNotifyKey meta flag.
 */
package com.mellario.gamecenter.baseapi.receiver;

import android.content.Context;
import android.content.Intent;

public interface IPackageReceiver {
	
	/**
	 * 包接收广播消息处理 <b>doNotify检查用户是否开启了通知设置</b>
	 */
	void onReceive(Context context, Intent aIntent, boolean doNotify);
	
	
}
