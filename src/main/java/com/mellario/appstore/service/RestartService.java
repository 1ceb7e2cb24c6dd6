/*
 * Does no work of its own: each start request is logged and its start id stopped.
 */
package com.mellario.appstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 开机时由AppStoreReceiver启动: 启动服务即拉起应用进程, 应用创建时启动插件容器
 */
public class RestartService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("RestartService", "应用进程已启动");
		stopSelf(startId);
		// START_NOT_STICKY: the system won't recreate the service if the process is killed.
		return START_NOT_STICKY;
	}
}
