/*
 * BroadcastReceiver that forwards every broadcast to the IStoreActionReceiver feature and, for
 * connectivity changes, first to the IPackageReceiver feature as well. Both paths sit behind the
 * same GameCenterSettings gate as PackageReceiver. The package feature is cached once found, while
 * the store feature is looked up anew on each use. When no store feature is registered, the intent
 * is queued on the application object instead of being dropped.
 */
package com.mellario.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.baseapi.receiver.IPackageReceiver;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.pandora.PandoraPluginApplication;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

public class StoreActionReciver extends BroadcastReceiver {

	/**
	 * Cached once found; no constructor lookup, so the first connectivity broadcast performs it.
	 */
	IPackageReceiver packageReceiver = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!GameCenterSettings.isGxbDisabled(context) && !GameCenterSettings.hasNoAskVersion(context)) {
			return;
		}
		// Connectivity changes reach the package handler first, then fall through to the store
		// handler like any other action.
		if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			if(getPackageReceiver()!=null){
				packageReceiver.onReceive(context,intent,	
					!GameCenterSettings.getMetaBoolean(context, GameCenterSettings.disableAppUpdateNotifyKey));
			}else {
				Log.w("PackageReceiver", "PackageReceiver广播实现 接口未初始化");
			}
		}
		if(getStoreReceiver()!=null){
			Log.i("hdt", "Appstore onReceive.."+intent.getAction());
			// isNotify is true unless the disablePushKey meta flag is true; getStoreReceiver runs
			// a second registry lookup here.
			getStoreReceiver().onReceive(context,intent,	!GameCenterSettings.getMetaBoolean(context, GameCenterSettings.disablePushKey));
		}else {
			Log.w("StoreActionReciver", "Appstore StoreActionReciver广播实现 接口未初始化");
			// Queues the intent on the application object rather than dropping it.
			PandoraPluginApplication.getApp().queueBroadcast(intent);
		}
	}

	private IStoreActionReceiver getStoreReceiver() {
		IStoreActionReceiver storeReceiver = null;
		// Any exception from the registry is swallowed and reported as null, which routes the
		// intent to the queue.
		try {
			storeReceiver = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IStoreActionReceiver.class);
		} catch (Exception e) {
		}
		return storeReceiver;
	}

	private IPackageReceiver getPackageReceiver() {
		if(packageReceiver == null) {
			packageReceiver = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPackageReceiver.class);
		}
		return packageReceiver;
	}

}
