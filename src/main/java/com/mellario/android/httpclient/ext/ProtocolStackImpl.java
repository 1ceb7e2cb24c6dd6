/*
 * Encodes a request packet, posts it through the configured IHttpClient to the URL built from the
 * path, decodes a 200 response into the class named by the request's @ResponseType, and reports
 * the result to the listener. Both setters must be called before sendRequest.
 */
package com.mellario.android.httpclient.ext;

import com.mellario.android.httpclient.IHttpClient;
import com.mellario.commons.codec.bean.AbsOutPacket;
import com.mellario.commons.codec.bean.CodecUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * TLV协议栈: 请求编码后POST到路径对应的URL, 响应解码为请求的@ResponseType类型
 */
public class ProtocolStackImpl {

	private IHttpClient httpClient;
	private IUrlGenerator urlGenerator;

	public void setHttpClient(IHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void setUrlGenerator(IUrlGenerator urlGenerator) {
		this.urlGenerator = urlGenerator;
	}

	/**
	 * @param timeoutSeconds 连接与读取的超时
	 * @param data 原样交给listener
	 * @param sync 为true时等到listener被调用后才返回
	 */
	public void sendRequest(String path, AbsOutPacket request, int timeoutSeconds, final Object data,
			final IProtocolResponseListener listener, boolean sync) {
		// The request class must carry @ResponseType; without it getAnnotation returns null and
		// this line throws NullPointerException.
		final Class<?> responseClass = request.getClass().getAnnotation(ResponseType.class).clazz();
		final CountDownLatch done = new CountDownLatch(1);
		httpClient.post(urlGenerator.toUrl(path), CodecUtils.encode(request), timeoutSeconds,
				new IHttpClient.ResponseHandler() {
					@Override
					public void onResponse(int status, byte[] body, Throwable error) {
						try {
							// Only a 200 without error counts as success; e.g. a 404 reaches
							// onFail with status 404 and an IOException naming it.
							if (status == 200 && error == null) {
								listener.onSuccess(data, CodecUtils.decode(body, responseClass));
							} else {
								listener.onFail(data, status,
										error != null ? error : new IOException("HTTP " + status));
							}
						} finally {
							// Counted down in finally so a sync caller is released even if the
							// listener throws.
							done.countDown();
						}
					}
				});
		if (sync) {
			try {
				done.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting; the listener may still
				// be called later.
				Thread.currentThread().interrupt();
			}
		}
	}
}
