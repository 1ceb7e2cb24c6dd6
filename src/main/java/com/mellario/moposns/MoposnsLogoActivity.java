/*
 * Only presets the inherited pluginId and pluginDescFile fields; all behaviour comes from
 * LogoActivity.
 */
package com.mellario.moposns;

import com.mellario.appstore.activity.LogoActivity;

/**
 * 冒泡社区的启动界面: 启动社区插件, 全部插件启动后进入社区的主界面
 */
public class MoposnsLogoActivity extends LogoActivity {

	public MoposnsLogoActivity() {
		pluginId = "moposns";
		pluginDescFile = "moposnsplugin.description";
	}
}
