/*
 * Lazily created singleton wrapping the IWXAPI client, registered with the app id at creation;
 * share turns a ShareEvent into a text message request.
 */
package com.mellario.appstore.share;

import android.content.Context;

import com.mellario.appstore.baseapi.event.ShareEvent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 通过微信分享; 微信的回应交给wxapi.WXEntryActivity
 */
public class ShareCenter {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static ShareCenter instance;

	private final IWXAPI api;

	private ShareCenter(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public static synchronized ShareCenter getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton never holds an activity.
			instance = new ShareCenter(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return 请求是否已交给微信
	 */
	public boolean share(ShareEvent event) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is the transaction id, so two shares in the same
		// millisecond share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.text = event.getText();
		req.scene = event.getType();
		// Returns what sendReq reports about handing the request over.
		return api.sendReq(req);
	}
}
