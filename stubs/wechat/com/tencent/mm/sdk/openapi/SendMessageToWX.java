/*
 * Stand-in for the WeChat SDK jar the app links, which no registry serves: requests go to the
 * WeChat app as intent extras, and handleIntent reads the request or response that WeChat sends
 * back to the app's .wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** Shares a text message to a chat (scene 0) or to the timeline (scene 1). */
public final class SendMessageToWX {

	public static final int COMMAND = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public String text;
		public int scene;

		public Req() {
			type = COMMAND;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendmessagetowx_req_text", text);
			bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
		}
	}
}
