/*
 * Lazily builds one ProtocolStackImpl shared by the check and log requests, and resolves the
 * server address it prefixes to request paths. On the first call, getProtocolStack creates the
 * stack under a static lock, wiring in the IHttpClient from the feature registry and a URL
 * generator. Later calls return the same instance. The generator calls getProtocolAddress on every
 * request, which reads ContainerInfo.protolAddr first. If that is empty, it falls back to the root
 * context's "protocol_address" preference or a built-in default, and caches the result in
 * ContainerInfo.
 */
package com.mellario.pandora.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellario.android.httpclient.IHttpClient;
import com.mellario.android.httpclient.ext.IUrlGenerator;
import com.mellario.android.httpclient.ext.ProtocolStackImpl;
import com.mellario.plugin.api.biz.ContainerInfo;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;

import org.apache.commons.lang.StringUtils;

public class ProtocolStackProvider {
	/**
	 * A zero-length array that serves only as the monitor for the lazy initialisation.
	 */
	private static byte[] lock = new byte[0];

	private static ProtocolStackImpl protocolStack = null;

	public static ProtocolStackImpl getProtocolStack() {
		synchronized (lock) {
			if (protocolStack == null) {
				IHttpClient httpClient = FeatureRegistryHolder
						.getFeatureRegisry().queryFeature(IHttpClient.class);
				protocolStack = new ProtocolStackImpl();
				protocolStack.setHttpClient(httpClient);
				protocolStack.setUrlGenerator(new IUrlGenerator() {
					@Override
					public String toUrl(String url) {
						// The address is resolved per request, so a later change to
						// ContainerInfo.protolAddr reaches requests sent afterwards.
						ContainerInfo.protolAddr = getProtocolAddress();
						String requestUrl = ContainerInfo.protolAddr + url;
						Log.i("setUrlGenerator", " PROTOCOL URL = "
								+ requestUrl);
						return requestUrl;
					}
				});
			}
			return protocolStack;
		}
	}

	// 未设置协议地址时从默认配置中读取
	public static String getProtocolAddress() {
		// Null or empty both trigger the preference lookup, and a non-empty value is returned
		// without touching preferences.
		if (StringUtils.isEmpty(ContainerInfo.protolAddr)) {
			Context rootContext = PluginUtil.getRootContext();
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootContext);
			ContainerInfo.protolAddr = pref.getString("protocol_address",
					"http://protocol.example:8888");
			Log.i("setUrlGenerator",
					"GetProtocolAddr Ssetting Container protocolAddr:"
							+ ContainerInfo.protolAddr);
		}
		return ContainerInfo.protolAddr;
	}
}
