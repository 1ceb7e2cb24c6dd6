/*
 * Broadcast receiver that passes each intent to an INetChangeReceiver from the feature registry,
 * re-querying while none is found, and then always calls NetStatusUtil.postNetworkChange.
 */
package com.mellario.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.appstore.baseapi.receiver.INetChangeReceiver;
import com.mellario.pandora.signature.NetStatusUtil;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

public class NetChangeReceiver extends BroadcastReceiver {

    private INetChangeReceiver delegate;

    public NetChangeReceiver() {
       delegate = FeatureRegistryHolder.getFeatureRegisry().queryFeature(INetChangeReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The getter caches any delegate it finds in the field before the field is used.
        if (getNetChangeReceiver() != null) {
            delegate.onReceive(context, intent);
        }else {
            Log.w("NetChangeReceiver ", "NetChangeReceiver 还未初始化");
        }
        // Runs whether or not a delegate exists, so the network-change post never depends on
        // registration.
        NetStatusUtil.postNetworkChange(context);
    }

    private INetChangeReceiver getNetChangeReceiver() {
        if (delegate == null) {
            delegate = FeatureRegistryHolder.getFeatureRegisry().queryFeature(INetChangeReceiver.class);
        }
        return delegate;
    }
    
}
