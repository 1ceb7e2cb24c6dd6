/*
 * Uploads one shortcut event record per call to the client log endpoint. uploadLog passes the
 * caller's JSON string to buildLogJson, which adds the log category, session, client, store,
 * channel and device fingerprint fields. It then wraps the record as a one-element array under
 * "json", compresses the serialised object and sends it in an UploadLogRequest through the shared
 * protocol stack. Success and failure are only logged, and nothing is retried.
 */
package com.mellario.pandora.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellario.android.httpclient.ext.IProtocolResponseListener;
import com.mellario.android.httpclient.ext.ProtocolStackImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mellario.android.log4j.Logger;
import com.mellario.android.log4j.LoggerFactory;
import com.mellario.pandora.signature.AssetUtil;
import com.mellario.pandora.signature.DeflateUtil;
import com.mellario.plugin.api.biz.ContainerInfo;
import com.mellario.plugin.api.util.PluginUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 检测创建快捷日志上传
 * 
 * 
 */
public class ShortCutLogReporter {

	/**
	 * Logs under the same "CreateShortCutSupport" name as the shortcut logic, so both appear
	 * together.
	 */
	private static final Logger LOG = LoggerFactory
			.getLog("CreateShortCutSupport");

	private final Context context;
	private final int clientVer;
	private String logPath = "/appLog/clientLog";
	// 协议栈
	ProtocolStackImpl protocolStack;

	public ShortCutLogReporter(Context context, int clientVer) {
		this.clientVer = clientVer;
		this.context = context;
		// Fetches the singleton stack once; every uploadLog call reuses it.
		this.protocolStack = ProtocolStackProvider.getProtocolStack();
	}

	public void uploadLog(String content) {
		// Returns null when content is null or not valid JSON.
		String logText = buildLogJson(content);
		LOG.debug("准备日志内容" + logText);
		try {
			JSONObject json = new JSONObject(logText);
			JSONObject data = new JSONObject();
			List<JSONObject> list = new ArrayList<JSONObject>();
			list.add(json);
			// Example payload shape:
			// {"json":[{"ACTION_TYPE":2,...,"@LogCategory":"mkt.pandora.shortcut.action"}]}.
			data.put("json", new JSONArray(list));
			if (StringUtils.isEmpty(ContainerInfo.sessionId)) {
				Context rootContext = PluginUtil.getRootContext();
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(rootContext);
				ContainerInfo.sessionId = pref.getString("session_id", "");
			}
			// 准备数据包
			UploadLogRequest req = new UploadLogRequest();
			req.setSessionId(ContainerInfo.sessionId);
			// Unlike buildCheckShortCutReq, this channel id gets no fallback when the asset string
			// is empty.
			req.setChannelId(AssetUtil.readAssetString(context));
			req.setClientVer(clientVer);
			req.setClientType(ContainerInfo.clientType);
			req.setStoreId(AssetUtil.readAssetInt(context));
			// The whole data object is serialised and compressed, and only those bytes travel in
			// the logData field.
			byte[] compressData = DeflateUtil.compress(data.toString()
					.getBytes());
			req.setLogData(compressData);
			LOG.debug("准备上传日志:" + req);
			// 发送数据
			protocolStack.sendRequest(logPath, req, 5, null,
					new IProtocolResponseListener() {
						@Override
						public void onSuccess(Object data, Object response) {
							handleResponse(data, (UploadLogResponse) response);
						}

						@Override
						public void onFail(Object data, int statusCode,
								Throwable exception) {
							LOG.debug("容器日志上传失败");
						}

						public void handleResponse(Object data,
								UploadLogResponse response) {
							LOG.debug("容器日志上传成功");
						}

					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 组装容器日志
	 * 
	 * @param logText
	 * @return
	 */
	private String buildLogJson(String logText) {
		// Fields are added to the caller's record, so a key already in the input with the same
		// name is overwritten.
		if (logText != null) {
			try {
				JSONObject jsonText = new JSONObject(logText);
				jsonText.put("@LogCategory",
						"mkt.pandora.shortcut.action");
				jsonText.put("SESSION_ID", ContainerInfo.sessionId);
				jsonText.put("CLIENT_TYPE", ContainerInfo.clientType);
				jsonText.put("CLIENT_VER", clientVer);
				jsonText.put("STORE_ID", AssetUtil.readAssetInt(context));
				jsonText.put("CHANNEL_NO", AssetUtil.readAssetString(context));
				jsonText.put("FINGERPRINT", Build.FINGERPRINT);
				return jsonText.toString();
			} catch (JSONException e) {
				Log.d("ACTION-LOG",
						"转换json错误. Exception=" + e);
			}
		}
		// Reached for null input or a JSON error.
		return null;
	}

}
