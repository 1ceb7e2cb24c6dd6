/*
 * Broadcast receiver that forwards each intent to an IPackageReceiver fetched from the feature
 * registry on every call, without caching. Afterwards it always passes the intent to
 * PackageChangeUtil.handlePackageAdded, whatever the action.
 */
package com.mellario.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.appstore.baseapi.receiver.IPackageReceiver;
import com.mellario.pandora.signature.PackageChangeUtil;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

/**
 * 安装或卸载应用之后，交给包处理器进行相应的操作
 */
public final class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 不要在这里关注包，只要调用包处理器， 判断，就好啦
        if (getPackageReceiver() != null) {
            // The getter is called a second time here, so the registry is queried twice per
            // broadcast.
            getPackageReceiver().onReceive(context, intent);
        } else {
            Log.w("PackageReceiver ", "PackageReceiver 还未初始化");
        }
        PackageChangeUtil.handlePackageAdded(context, intent);
    }

    private IPackageReceiver getPackageReceiver() {
        // Any exception from the registry lookup is swallowed and reported as null, which
        // onReceive treats as not yet initialised.
        IPackageReceiver delegate = null;
        try {
            delegate = FeatureRegistryHolder
                    .getFeatureRegisry()
                    .queryFeature(IPackageReceiver.class);
        } catch (Exception e) {
            // ignore cause the delegate maybe null
        }
        return delegate;
    }
}
