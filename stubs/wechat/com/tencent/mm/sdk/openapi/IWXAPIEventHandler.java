/*
 * Stand-in for the WeChat SDK jar the app links, which no registry serves: requests go to the
 * WeChat app as intent extras, and handleIntent reads the request or response that WeChat sends
 * back to the app's .wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
