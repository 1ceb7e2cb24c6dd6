/*
 * Pairs an MRP name with an integer ext id and version; fields stay null or 0 until their
 * non-chained setters run.
 */
package com.mellario.moposns.api.bean;

public class MrpExtIdInfo {
	private int _extId;
	private String _mrpName;
	private int _ver;

	public int getExtid() {
		return _extId;
	}

	public void setExtid(int extid) {
		this._extId = extid;
	}

	public String getMrpName() {
		return _mrpName;
	}

	public void setMrpName(String mrpName) {
		this._mrpName = mrpName;
	}

	public int getVer() {
		return _ver;
	}

	public void setVer(int ver) {
		this._ver = ver;
	}
}
