/*
 * Delegate that PackageReceiver hands broadcasts to, mirroring BroadcastReceiver.onReceive.
 */
package com.mellario.appstore.baseapi.receiver;

import android.content.Context;
import android.content.Intent;

public interface IPackageReceiver {

    public void onReceive(Context context, Intent intent);
}
