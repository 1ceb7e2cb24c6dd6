/*
 * Stand-in for the WeChat SDK jar the app links, which no registry serves: requests go to the
 * WeChat app as intent extras, and handleIntent reads the request or response that WeChat sends
 * back to the app's .wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** A request to or from WeChat. */
public class BaseReq {

	static final String TYPE = "_wxapi_command_type";
	static final String TRANSACTION = "_wxapi_basereq_transaction";

	protected int type;
	public String transaction;

	public int getType() {
		return type;
	}

	public void toBundle(Bundle bundle) {
		bundle.putInt(TYPE, getType());
		bundle.putString(TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		type = bundle.getInt(TYPE);
		transaction = bundle.getString(TRANSACTION);
	}
}
