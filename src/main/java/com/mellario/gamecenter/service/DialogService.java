/*
 * IntentService that forwards its lifecycle and queued intents to the IDialogService feature in
 * the registry. The feature is fetched in the constructor and fetched again in onHandleIntent
 * while still null; onBind and onCreate pass through when it is present. Intents arrive at the
 * feature's onStart on IntentService's worker thread, always with startId 1.
 */
package com.mellario.gamecenter.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mellario.gamecenter.baseapi.service.IDialogService;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

public class DialogService extends IntentService {
	private static final String TAG = DialogService.class.getSimpleName();
	private IDialogService service = null;
	public DialogService() {
		super(TAG);

		// Null until the feature is registered; each use checks first.
		service = loadDialogService();
	}


	private IDialogService loadDialogService() {
		return FeatureRegistryHolder.getFeatureRegisry().queryFeature(IDialogService.class);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// With no feature, IntentService's binding applies and returns null.
		if(service != null)
			return service.onBind(intent);
		else
			return super.onBind(intent);
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Skipped when the constructor lookup failed, and not repeated if the feature appears
		// later.
		if(service != null)
		service.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart with intent"+intent);
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent");
		if(service == null){
			service = loadDialogService();
		}
		if(service != null){
			// Runs on the worker thread; the real startId is replaced by 1.
			service.onStart(intent,1);
		}else  
			Log.d(TAG,"接口未注册");

	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
	}


}
