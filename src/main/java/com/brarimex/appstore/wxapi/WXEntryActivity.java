/*
 * Receives callbacks from the WeChat SDK. onCreate builds and registers an IWXAPI, then passes it
 * the intent that launched the activity. onNewIntent does the same for intents that reach an
 * instance already running. The SDK then calls back into onReq or onResp, and onResp logs the
 * error code and closes the activity.
 */
package com.brarimex.appstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brarimex.appstore.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Entry point for callbacks from the WeChat SDK; the interface methods onReq and onResp receive
 * incoming requests and responses.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentry);
        
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// started the activity.
		this.setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "onReq=" + req.getType(), Toast.LENGTH_LONG).show();
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WxEntryTest", "onResp resp=" + resp.errCode);
		switch (resp.errCode) {
		case 0:
			break;
		default:
			break;
		}
		// Finishes after every response, whatever errCode is, so the activity does not stay open
		// once the SDK has replied.
		finish();
	}
}
