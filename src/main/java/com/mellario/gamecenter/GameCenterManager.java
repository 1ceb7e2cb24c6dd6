/*
 * Process-wide singleton that initializes AppInfo once, on the first init call.
 */
package com.mellario.gamecenter;

import android.app.Application;
import android.content.Context;

import com.mellario.moposns.api.bean.AppInfo;

/**
 * 游戏中心的初始化
 */
public class GameCenterManager {

	private static final GameCenterManager instance = new GameCenterManager();

	private Context context;

	public static GameCenterManager getInstance() {
		return instance;
	}

	/**
	 * 只在第一次调用时初始化应用信息
	 */
	public synchronized void init(Context context) {
		if (this.context == null) {
			this.context = context;
			// The context must be an Application instance, or the cast throws ClassCastException.
			AppInfo.init((Application) context);
		}
	}
}
