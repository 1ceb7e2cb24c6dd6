/*
 * Bundle of the arguments used to start an MRP. Each setter returns this, so a whole parameter set
 * can be built in one chained expression.
 */
package com.mellario.moposns.api.bean;

public class MrpStartParam {
	/**
	 * All int fields default to 0 and the strings to null until set.
	 */
	private int _nodeType;
	private int _extId;
	private int _arg;
	private int _arg1;
	private int _entryCode;
	private int _unloadFlag;
	private String _url;
	private String _mrpName;
	private int _hasToken;
	/**
	 * The array is stored by reference and stays null if setdependsInfo is never called.
	 */
	private MrpExtIdInfo[] _dependsInfo;

	public int getExtId() {
		return _extId;
	}

	public MrpStartParam setExtId(int extId) {
		_extId = extId;
		return this;
	}

	public int getArg() {
		return _arg;
	}

	public MrpStartParam setArg(int arg) {
		_arg = arg;
		return this;
	}

	public int getArg1() {
		return _arg1;
	}

	public MrpStartParam setArg1(int arg1) {
		_arg1 = arg1;
		return this;
	}


	public int getEntryCode() {
		return _entryCode;
	}


	public MrpStartParam setEntryCode(int entryCode) {
		_entryCode = entryCode;
		return this;
	}


	public int getUnloadFlag() {
		return _unloadFlag;
	}

	public MrpStartParam setUnloadFlag(int unloadFlag) {
		_unloadFlag = unloadFlag;
		return this;
	}

	public String getUrl() {
		return _url;
	}

	public MrpStartParam setUrl(String url) {
		_url = url;
		return this;
	}

	public String getMrpName() {
		return _mrpName;
	}

	public MrpStartParam setMrpName(String mrpName) {
		_mrpName = mrpName;
		return this;
	}

	public int getNodeType() {
		return _nodeType;
	}

	public MrpStartParam setNodeType(int nodeType) {
		_nodeType = nodeType;
		return this;
	}

	public int getHasToken() {
		return _hasToken;
	}

	public MrpStartParam setHasToken(int hasToken) {
		_hasToken = hasToken;
		return this;
	}

	/**
	 * Unlike the other accessors, these two are named get_dependsInfo and setdependsInfo, and
	 * callers must use those exact names.
	 */
	public MrpExtIdInfo[] get_dependsInfo() {
		return _dependsInfo;
	}

	public MrpStartParam setdependsInfo(MrpExtIdInfo[] dependsInfo) {
		_dependsInfo = dependsInfo;
		return this;
	}

}
