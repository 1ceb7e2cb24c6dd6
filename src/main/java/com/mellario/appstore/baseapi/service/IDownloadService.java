/*
 * Lifecycle contract whose onCreate, onStart, onDestroy and onBind share android.app.Service's
 * signatures, plus a separate init step.
 */
package com.mellario.appstore.baseapi.service;

import android.content.Intent;
import android.os.IBinder;

public interface IDownloadService {

  public abstract void onCreate();

  public abstract void init();

  public abstract void onStart(Intent intent, int startId);

  public abstract void onDestroy();
  
  public abstract IBinder onBind(Intent intent);
}
