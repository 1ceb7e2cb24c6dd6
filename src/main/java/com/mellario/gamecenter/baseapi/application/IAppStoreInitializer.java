package com.mellario.gamecenter.baseapi.application;

import android.content.Context;

/**
 * 
 * AppStore初始化类
 * 
 */
public interface IAppStoreInitializer {
	/**
	 * 控制AppStore初始化
	 */
	void init(Context app);

	/**
	 * 用于退出处理
	 */
	void onTerminate();

	/**
	 * 用于初使化
	 */
	void onCreate();
}
