/*
 * Contract for network-state queries, with integer type codes. Interface fields are implicitly
 * public static final, and every method, including isUniWap without a modifier, is public
 * abstract.
 */
package com.mellario.appstore.baseapi.net;

public interface INetState {

	static final int NETWORK_ERROR = 0;
	
	static final int NETWORK_WIFI = 2;
	
	static final int NETWORK_GPRS = 1;
	
	static final int NETWORK_GPRS_3G = 3;
	
	/**
	 * Values 13 to 15 equal TelephonyManager's NETWORK_TYPE_LTE, NETWORK_TYPE_EHRPD and
	 * NETWORK_TYPE_HSPAP.
	 */
	static final int NETWORK_TYPE_LTE = 13;
	
	static final int NETWORK_TYPE_EHRPD = 14;
	
	static final int NETWORK_TYPE_HSPAP = 15;

	/**
	 * 判断网络是否可用
	 */
	public abstract boolean isUnavailable();

	/**
	 * 判断联通和移动的3G网络是否可用
	 */
	public abstract boolean is3G();

	/**
	 * 判断2g网络是否可用
	 */
	public abstract boolean is2G();
	
	/**
	 * 判断移动的3G网络是否可用
	 */
	public abstract boolean isCmwap();

	/**
	 * 判断是否是wifi连接
	 */
	public abstract boolean isWifi();

	/**
	 * 获得网络类型
	 */
	public abstract int getNetType();
	
	
	/*判断联通的wap网关方式*/
	abstract boolean isUniWap();

	public abstract boolean isGprs();
}
