/*
 * Plain container for MRP dependency data: common MRP names, lists of all and base MRPs as
 * MrpExtIdInfo, a download URL and a list of MrpSingleNode entries. Every field starts null, and
 * the setters keep the caller's own list objects, so a caller that changes its list also changes
 * what this object returns.
 */
package com.mellario.moposns.api.bean;

import java.util.List;

public class MrpDependence {
	private List<String> commonMrpNames;
	private List<MrpExtIdInfo> allMrps;
	private List<MrpExtIdInfo> baseMrps;
	private String downloadMrpUrl;
	private List<MrpSingleNode> nodeList;

	

	public List<String> getCommonMrpNames() {
		return commonMrpNames;
	}



	public void setCommonMrpNames(List<String> commonMrpNames) {
		this.commonMrpNames = commonMrpNames;
	}



	public List<MrpExtIdInfo> getAllMrps() {
		return allMrps;
	}



	public void setAllMrps(List<MrpExtIdInfo> allMrps) {
		this.allMrps = allMrps;
	}



	public List<MrpSingleNode> getNodeList() {
		return nodeList;
	}



	public void setNodeList(List<MrpSingleNode> nodeList) {
		this.nodeList = nodeList;
	}



	public String getDownloadMrpUrl() {
		return downloadMrpUrl;
	}



	public void setDownloadMrpUrl(String downloadMrpUrl) {
		this.downloadMrpUrl = downloadMrpUrl;
	}



	public List<MrpExtIdInfo> getBaseMrps() {
		return baseMrps;
	}



	public void setBaseMrps(List<MrpExtIdInfo> baseMrps) {
		this.baseMrps = baseMrps;
	}

}
