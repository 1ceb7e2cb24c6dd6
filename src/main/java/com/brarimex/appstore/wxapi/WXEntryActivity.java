package com.brarimex.appstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brarimex.appstore.R;
import com.tencent.mm.sdk.openapi.a;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.i;

/**
 * Entry point for callbacks from the WeChat SDK; the interface methods a(a) and a(b) receive
 * incoming requests and responses.
 */
public class WXEntryActivity extends Activity implements e {
	
	private d api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentry);
        
        api = i.a(this, "WECHAT_APP_ID_PLACEHOLDER", true);
		api.a("WECHAT_APP_ID_PLACEHOLDER");
		
        // The launching intent must be handed to the API here, otherwise the callback that started
        // this activity is never delivered.
        api.a(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent() calls consistent with the callback
		// now being handled.
		this.setIntent(intent);
        api.a(intent, this);
	}

	@Override
	public void a(a req) {
		Toast.makeText(this, "onReq=" + req.a(), Toast.LENGTH_LONG).show();
		switch (req.a()) {
		default:
			break;
		}
	}

	@Override
	public void a(b resp) {
		Log.i("WxEntryTest", "onResp resp=" + resp.a);
		switch (resp.a) {
		case 0:
			break;
		default:
			break;
		}
		// Every response closes the activity, whatever its code.
		finish();
	}
}
