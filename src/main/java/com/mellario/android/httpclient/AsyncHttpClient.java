/*
 * Implements IHttpClient by running each POST on a cached thread pool and passing status, body and
 * any IOException to the handler, which runs on that worker thread.
 */
package com.mellario.android.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在工作线程上用HttpURLConnection发送请求
 */
public class AsyncHttpClient implements IHttpClient {

	private final ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	public void post(final String url, final byte[] body, final int timeoutSeconds,
			final ResponseHandler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				// Stays -1 if the failure comes before a response code arrives, as the handler's
				// contract states.
				int status = -1;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Seconds become milliseconds; 0 means no timeout for HttpURLConnection.
					conn.setConnectTimeout(timeoutSeconds * 1000);
					conn.setReadTimeout(timeoutSeconds * 1000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = conn.getOutputStream();
					if (body != null) {
						out.write(body);
					}
					out.close();
					status = conn.getResponseCode();
					// For status 400 and above the body comes from getErrorStream, which can be
					// null; then an empty array is passed.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					handler.onResponse(status, in == null ? new byte[0] : readAll(in), null);
				} catch (IOException e) {
					// A failure while reading the body after the status arrived is reported with
					// that status and a null body.
					handler.onResponse(status, null, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Reads until end of stream and closes the stream even on failure.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
