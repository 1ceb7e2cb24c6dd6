/*
 * Declares the calls for launching an MRP with a URL and token, opening an MRP browser, returning
 * to the entry UI, and marking the emulator as running.
 */
package com.mellario.moposns.api;

import android.content.Context;

public interface IMrpLauncher {

	void startMrp(Context context, String mrpName, String url, String token);
	/**
	 * 返回到入口界面
	 */
	void ReturnEntryUI(int entryCode);
	
	/**
	 * 如果Mrp报错则需要执行返回代码
	 */
	void ReturnEntryUIBecaseMrpError();
	
	/**
	 * 设置模拟器标记
	 */
	void setEmulatorRunning();
	
	/**
	 * activity启动对应的浏览区
	 */
	void startMrpBrowser(Context context, String url, String title);
}
