/*
 * Stand-in for the WeChat SDK jar the app links, which no registry serves: requests go to the
 * WeChat app as intent extras, and handleIntent reads the request or response that WeChat sends
 * back to the app's .wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WXAPIFactory {

	/** The action and package WeChat receives requests under. */
	public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND";
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	/**
	 * checkSignature is ignored here, while the WeChat SDK uses it to verify the WeChat app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null) {
					return false;
				}
				if (extras.containsKey(BaseResp.ERR_CODE)) {
					BaseResp resp = new BaseResp();
					resp.fromBundle(extras);
					handler.onResp(resp);
					return true;
				}
				if (extras.containsKey(BaseReq.TYPE)) {
					BaseReq req = new BaseReq();
					req.fromBundle(extras);
					handler.onReq(req);
					return true;
				}
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!registered) {
					return false;
				}
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				bundle.putString("_wxapi_app_id", appId);
				bundle.putString("_wxapi_caller_package", context.getPackageName());
				try {
					context.startActivity(new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE).putExtras(bundle)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
