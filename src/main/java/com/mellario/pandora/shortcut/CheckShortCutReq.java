/*
 * Request packet for the server-side shortcut check, filled through its setters by
 * CreateShortCutSupport before sending. Each TLVAttribute tag fixes where a field sits in the
 * encoded packet, and the ResponseType annotation names CheckShortCutResp as the reply type. The
 * int fields keep 0 when their setters are not called.
 */
package com.mellario.pandora.shortcut;

import com.mellario.android.httpclient.ext.ResponseType;
import com.mellario.commons.codec.bean.AbsOutPacket;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;

/**
 * @Description: 检查创建快捷方式
 */
@ResponseType(clazz = CheckShortCutResp.class)
public class CheckShortCutReq extends AbsOutPacket {

	/**
	 * Tag 100 carries the session id, and UploadLogRequest uses the same tag for the same value.
	 */
	@TLVAttribute(tag =100)
	private String sessionId;

	/**
	 * CreateShortCutSupport sets this to "appstore" for every check.
	 */
	@TLVAttribute(tag =41910101)
	private String mainApp;

	@TLVAttribute(tag = 83, description = "渠道编号")
	private String channelId;

	@TLVAttribute(tag = 84, description = "商店编号")
	private int storeId;
	
	@TLVAttribute(tag = 2003, description = "市场包名")
	private String packName;
	
	/**
	 * Tags 83, 84 and 2001 match the channel, store and version fields of UploadLogRequest.
	 */
	@TLVAttribute(tag = 2001)
	private int clientVer;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMainApp(String mainApp) {
		this.mainApp = mainApp;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	/**
	 * 市场包名
	 * @param packName
	 */
	public void setPackName(String packName) {
		this.packName = packName;
	}

	/**
	 * 应用版本号
	 * 
	 */
	public void setClientVer(int clientVer) {
		this.clientVer = clientVer;
	}

	@Override
	public String toString() {
		// Printed by buildCheckShortCutReq into the debug log. The label reads channelID while the
		// field is channelId.
		return "CheckShortCutReq [sessionId=" + sessionId + ", mainApp="
				+ mainApp + ", channelID=" + channelId + ", storeId=" + storeId
				+ ", packName=" + packName + ", clientVer=" + clientVer + "]";
	}
}
