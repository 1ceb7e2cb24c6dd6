/*
 * Stand-in for the WeChat SDK jar the app links, which no registry serves: requests go to the
 * WeChat app as intent extras, and handleIntent reads the request or response that WeChat sends
 * back to the app's .wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Reads a request or a response from the intent and calls the handler; false for neither. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Hands the request to WeChat; false when it is not installed or the app is not registered. */
	boolean sendReq(BaseReq req);
}
