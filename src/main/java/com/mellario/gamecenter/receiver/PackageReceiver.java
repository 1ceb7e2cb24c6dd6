/*
 * BroadcastReceiver that first lets PackageChangeUtil handle the package intent, then forwards it
 * to the IPackageReceiver feature from the registry. Forwarding happens only when
 * GameCenterSettings reports gxb disabled or a no-ask version recorded. The feature is looked up
 * in the constructor and again on each broadcast while that lookup has returned null.
 */
package com.mellario.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.baseapi.receiver.IPackageReceiver;
import com.mellario.pandora.signature.PackageChangeUtil;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

public class PackageReceiver extends BroadcastReceiver {

	IPackageReceiver receiver = null;
	public PackageReceiver() {
		super();
		receiver = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPackageReceiver.class);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs before the settings gate, so it sees every broadcast even when forwarding is
		// skipped.
		PackageChangeUtil.handlePackageAdded(context, intent);
		// Returns only when both checks fail, e.g. gxb enabled and no no-ask version recorded
		// means the feature gets nothing.
		if(!GameCenterSettings.isGxbDisabled(context) && !GameCenterSettings.hasNoAskVersion(context)) {
			return;
		}
		if(getReceiver() != null) {
			// doNotify is true unless the disableAppUpdateNotifyKey meta flag is true.
			receiver.onReceive(context, intent, !GameCenterSettings.getMetaBoolean(context, GameCenterSettings.disableAppUpdateNotifyKey) );
		}else {
			Log.w("PackageReceiver", "PackageReceiver广播实现 接口未初始化");
		}
	}

	/**
	 * Retries the registry lookup while null, so a feature registered after construction is still
	 * found.
	 */
	private IPackageReceiver getReceiver() {
		if(receiver == null) {
			receiver = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IPackageReceiver.class);
		}
		return receiver;
	}

}
