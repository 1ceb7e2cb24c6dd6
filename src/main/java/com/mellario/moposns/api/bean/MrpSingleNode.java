/*
 * Describes one MRP node: its type as a string, a URL, an unload flag, two int arguments,
 * dependency names, a byte token flag, the MRP name and an entry code. All fields start null or 0.
 */
package com.mellario.moposns.api.bean;

import java.util.List;

public class MrpSingleNode {
	/**
	 * The node type is a String here, while MrpStartParam holds it as an int, so moving a value
	 * between the two needs a conversion.
	 */
	private String nodeType;
	private String url;
	private int unloadflag;
	private int arg;
	private int arg1;
	/**
	 * The caller's list is kept by reference, not copied.
	 */
	private List<String> mrpDependences;
	/**
	 * Held as a byte here, while MrpStartParam keeps hasToken as an int.
	 */
	private byte hasToken;
	private String mrpName;
	private int entryCode;

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public int getUnloadflag() {
		return unloadflag;
	}

	public void setUnloadflag(int unloadflag) {
		this.unloadflag = unloadflag;
	}

	public List<String> getMrpDependences() {
		return mrpDependences;
	}

	public void setMrpDependences(List<String> mrpDependences) {
		this.mrpDependences = mrpDependences;
	}

	public int getEntryCode() {
		return entryCode;
	}

	public void setEntryCode(int entryCode) {
		this.entryCode = entryCode;
	}

	public int getArg() {
		return arg;
	}

	public void setArg(int arg) {
		this.arg = arg;
	}

	public int getArg1() {
		return arg1;
	}

	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte getHasToken() {
		return hasToken;
	}

	public void setHasToken(byte hasToken) {
		this.hasToken = hasToken;
	}

	public String getMrpName() {
		return mrpName;
	}

	public void setMrpName(String mrpName) {
		this.mrpName = mrpName;
	}
}
