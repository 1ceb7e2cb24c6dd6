/*
 * Inspects the active network through ConnectivityManager and posts a ShortCutStatus event on the
 * default EventBus: 1 for Wi-Fi and 0 for mobile. Nothing is posted when the context, the manager
 * or the network info is null, when the network is neither connected nor connecting, or when the
 * network type is neither Wi-Fi nor mobile.
 */
package com.mellario.pandora.signature;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mellario.pandora.event.ShortCutStatus;

import de.greenrobot.event.EventBus;

/**
 * 网络状态工具类
 */
public class NetStatusUtil {
	
	/**
	 * 发送网络状态改变消息事件
	 * 
	 */
	public static void postNetworkChange(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.isConnectedOrConnecting()) {
						try {
							// The type name is used both for logging and for the Wi-Fi test below.
							// That test accepts either TYPE_WIFI or a name equal to "wifi" in any
							// letter case.
							String typeName = networkInfo.getTypeName();
							Log.d("NetStatusUtil", "网络类型:" + typeName);
							//1为wifi，0为无线网络，发送事件1的为wifi，发送事件0的为3G
							if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
									|| "wifi".equalsIgnoreCase(typeName)) {
								EventBus.getDefault().post(new ShortCutStatus(1));
							} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								// Any type other than Wi-Fi or mobile falls through here without
								// posting anything.
								EventBus.getDefault().post(new ShortCutStatus(0));
							}
						} catch (Exception e) {
							// Exceptions from reading the network info or from posting are printed
							// and swallowed.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
