/*
 * Immutable share request; ShareCenter.share copies type into the message scene and text into the
 * message body.
 */
package com.mellario.appstore.baseapi.event;

/**
 * 插件请求分享: type为分享到的场景(0 会话, 1 朋友圈), text为分享的文字
 */
public class ShareEvent {

	private final int type;
	private final String text;

	public ShareEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
