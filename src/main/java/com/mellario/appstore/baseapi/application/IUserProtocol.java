package com.mellario.appstore.baseapi.application;

public interface IUserProtocol {
	/**
	 * judge user is accept the user protocol
	 */
	boolean isAccept();

	/**
	 * set whether the user accepts the user protocol
	 */
	void set(boolean isOk);

	/**
	 * Returns the stored user protocol text; the method name keeps its spelling as declared.
	 */
	String getUsereProtocolContent();
	
	/**
	 * update the user protocol content
	 */
	void updateUserProtocolContent(String userProtocolContent);

}
