/*
 * Stand-in for the WeChat SDK jar the app links, which no registry serves: requests go to the
 * WeChat app as intent extras, and handleIntent reads the request or response that WeChat sends
 * back to the app's .wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat's answer to a request: errCode 0 is success. */
public class BaseResp {

	static final String ERR_CODE = "_wxapi_baseresp_errcode";
	static final String TRANSACTION = "_wxapi_baseresp_transaction";

	public int errCode;
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putInt(ERR_CODE, errCode);
		bundle.putString(TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(ERR_CODE);
		transaction = bundle.getString(TRANSACTION);
	}
}
