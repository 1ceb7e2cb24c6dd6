/*
 * Contract for store broadcasts; StoreActionReciver passes isNotify as the inverse of the
 * disablePushKey meta flag.
 */
package com.mellario.gamecenter.baseapi.receiver;

import android.content.Context;
import android.content.Intent;

public interface IStoreActionReceiver{

	/**
	 * 监听游戏条相关广播 <b>isNotify检查用户是否开启了通知设置</b>
	 */
	void onReceive(Context context, Intent aIntent, boolean isNotify);
}
