package com.mellario.gamecenter.baseapi.application;

import android.content.Context;
import android.view.View;

/**
 * 
 * 加载一个UI框架。
 * 
 */
public interface IMainUIEntrance {

	/**
	 * 进入当前的框架。
	 * 
	 */
	void loadFrame(String url, byte[] salt);

	/**
	 * 获取框架标识
	 */
	public View getLogo(Context context);

	/**
	 * 判断是否满足进入条件
	 */
	public boolean checkBeforeEntry();
}
