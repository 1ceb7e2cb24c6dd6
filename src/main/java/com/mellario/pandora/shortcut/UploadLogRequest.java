/*
 * Request packet for the client log upload, which ShortCutLogReporter fills through the setters.
 * Each TLVAttribute tag fixes a field's place in the encoded packet, and ResponseType names
 * UploadLogResponse as the reply class.
 */
package com.mellario.pandora.shortcut;

import com.mellario.android.httpclient.ext.ResponseType;
import com.mellario.commons.codec.bean.AbsOutPacket;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;

/**
 * 上传容器日志
 * 
 */
@ResponseType(clazz = UploadLogResponse.class)
public class UploadLogRequest extends AbsOutPacket {

	@TLVAttribute(tag = 100)
	private String sessionId;

	@TLVAttribute(tag = 83)
	private String channelId;

	@TLVAttribute(tag = 80)
	private int clientType;

	@TLVAttribute(tag = 2001)
	private int clientVer;

	/**
	 * Has no setter, so it stays 0, yet toString still prints it.
	 */
	@TLVAttribute(tag = 52)
	private int sdkVer;

	// 商店编号
	@TLVAttribute(tag = 84)
	private int storeId;

	// 要上传的日志
	@TLVAttribute(tag = 2033)
	private byte[] logData;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setLogData(byte[] logData) {
		this.logData = logData;
	}

	/**
	 * 应用版本号
	 * 
	 * @param clientVer
	 */
	public void setClientVer(int clientVer) {
		this.clientVer = clientVer;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	/**
	 * Leaves out logData, so the debug log never contains the compressed payload.
	 */
	@Override
	public String toString() {
		return "UploadLogRequest [sessionId=" + sessionId + ", channelId=" + channelId + ", clientType=" + clientType +
				", clientVer=" + clientVer + ", sdkVer=" + sdkVer + ", storeId=" + storeId + "]";
	}

}
