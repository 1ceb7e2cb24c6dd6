/*
 * Holds one domain string per domain type, plus a session id byte array. The DOMAIN_TYPE_
 * constants give the numeric codes 0, 2, 3, 4, 7 and 9. No method here maps a code to its field,
 * so callers pick the matching getter or setter themselves.
 */
package com.mellario.moposns.api.bean;

public class DomainConfigInfo {
	/**
	 * The codes are not contiguous: 1, 5, 6 and 8 have no constant here.
	 */
	public static final int DOMAIN_TYPE_COMMPROTOCOL = 0;
	public static final int DOMAIN_TYPE_DOWNLOADAPK = 2;
	public static final int DOMAIN_TYPE_DOWNLOADIMG = 3;
	public static final int DOMAIN_TYPE_DOWNLOADAPK_CHANNELID = 4;
	public static final int DOMAIN_TYPE_MRP = 7;
	public static final int DOMAIN_TYPE_PLUGIN = 9;

	/**
	 * Each field pairs with the constant of the same suffix and stays null until its setter runs.
	 */
	private String DOMAIN_COMMPROTOCOL;
	private String DOMAIN_MRP;
	private String DOMAIN_DOWNLOADAPK;
	private String DOMAIN_DOWNLOADIMG;
	private String DOMAIN_DOWNLOADAPK_CHANNELID;
	private String DOMAIN_PLUGIN;
	
	/**
	 * Stored by reference; the setter does not copy the array, so later changes by the caller show
	 * through getSessionId.
	 */
	private byte[] sessionId;
	
	public String getDOMAIN_COMMPROTOCOL() {
		return DOMAIN_COMMPROTOCOL;
	}

	public void setDOMAIN_COMMPROTOCOL(String dOMAIN_COMMPROTOCOL) {
		this.DOMAIN_COMMPROTOCOL = dOMAIN_COMMPROTOCOL;
	}

	public String getDOMAIN_DOWNLOADAPK() {
		return DOMAIN_DOWNLOADAPK;
	}

	public void setDOMAIN_DOWNLOADAPK(String dOMAIN_DOWNLOADAPK) {
		this.DOMAIN_DOWNLOADAPK = dOMAIN_DOWNLOADAPK;
	}

	public String getDOMAIN_DOWNLOADAPK_CHANNELID() {
		return DOMAIN_DOWNLOADAPK_CHANNELID;
	}

	public String getDOMAIN_DOWNLOADIMG() {
		return DOMAIN_DOWNLOADIMG;
	}

	public void setDOMAIN_DOWNLOADIMG(String dOMAIN_DOWNLOADIMG) {
		this.DOMAIN_DOWNLOADIMG = dOMAIN_DOWNLOADIMG;
	}

	public void setDOMAIN_DOWNLOADAPK_CHANNELID(String dOMAIN_DOWNLOADAPK_CHANNELID) {
		this.DOMAIN_DOWNLOADAPK_CHANNELID = dOMAIN_DOWNLOADAPK_CHANNELID;
	}

	public String getDOMAIN_MRP() {
		return DOMAIN_MRP;
	}

	public void setDOMAIN_MRP(String dOMAIN_MRP) {
		this.DOMAIN_MRP = dOMAIN_MRP;
	}

	public String getDOMAIN_PLUGIN() {
		return DOMAIN_PLUGIN;
	}

	public void setDOMAIN_PLUGIN(String dOMAIN_PLUGIN) {
		this.DOMAIN_PLUGIN = dOMAIN_PLUGIN;
	}

	public byte[] getSessionId() {
		return sessionId;
	}

	public void setSessionId(byte[] sessionId) {
		this.sessionId = sessionId;
	}
}
