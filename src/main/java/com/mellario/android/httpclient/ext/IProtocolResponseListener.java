package com.mellario.android.httpclient.ext;

/**
 * 协议请求的结果
 */
public interface IProtocolResponseListener {

	/**
	 * @param data 发送时传入的数据
	 * @param response 解码后的响应, 为请求的@ResponseType类型
	 */
	void onSuccess(Object data, Object response);

	/**
	 * statusCode is -1 when the request failed before any HTTP status.
	 */
	void onFail(Object data, int statusCode, Throwable exception);
}
