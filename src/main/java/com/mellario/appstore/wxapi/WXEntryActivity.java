/*
 * Activity that receives callbacks from the Tencent WeChat open SDK: it creates and registers an
 * IWXAPI on creation and passes both the launching intent and any later intent to handleIntent,
 * which calls back onReq or onResp on this instance. onReq shows the request type in a toast, and
 * onResp logs the error code and closes the activity.
 */
package com.mellario.appstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mellario.appstore.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);

		String appid = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, appid, true);
		api.registerApp(appid);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest intent delivered to this reused
		// instance.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "onReq=" + req.getType(), Toast.LENGTH_LONG)
				.show();
		switch (req.getType()) {
		case 3:
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.i("DemoTest", "onResp resp=" + baseResp.errCode);
		switch (baseResp.errCode) {
		case 0:
			break;
		default:
			break;
		}

		finish();
	}
}
