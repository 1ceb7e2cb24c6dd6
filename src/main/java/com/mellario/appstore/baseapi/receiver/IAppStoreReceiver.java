/*
 * Delegate that AppStoreReceiver hands broadcasts to, mirroring BroadcastReceiver.onReceive.
 */
package com.mellario.appstore.baseapi.receiver;

import android.content.Context;
import android.content.Intent;

public interface IAppStoreReceiver {

	public void onReceive(Context context, Intent intent);
}
