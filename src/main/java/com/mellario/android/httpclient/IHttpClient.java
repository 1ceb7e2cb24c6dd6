package com.mellario.android.httpclient;

/**
 * HTTP客户端
 */
public interface IHttpClient {

	/**
	 * POST body到url, 完成后调用handler
	 */
	void post(String url, byte[] body, int timeoutSeconds, ResponseHandler handler);

	/**
	 * AsyncHttpClient calls this on a pool thread, never on the caller's thread.
	 */
	interface ResponseHandler {
		/**
		 * @param status HTTP状态码, 连接失败时为-1
		 * @param body 响应内容
		 * @param error 连接或读写的异常, 没有时为null
		 */
		void onResponse(int status, byte[] body, Throwable error);
	}
}
