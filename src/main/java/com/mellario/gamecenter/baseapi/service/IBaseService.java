/*
 * Mirrors Service lifecycle callbacks so a registry feature can receive them from a host service;
 * resignSelf hands over the host Service, which DownloadService does before onCreate.
 */
package com.mellario.gamecenter.baseapi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public interface IBaseService {
	void onCreate();
	void onDestroy();
	public void onStart(Intent intent, int startId);
	public void resignSelf(Service self);
	public IBinder onBind(Intent intent);
	public void init();
	int onStartCommand(Intent intent, int flags, int startId);

}
