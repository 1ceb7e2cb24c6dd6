/*
 * Adds to BizPluginUpdateListener a success callback that names the updated description file.
 */
package com.mellario.plugin.api.biz;

/**
 * 宿主的插件更新监听, 知道更新的是哪个描述文件
 */
public interface PandoraPluginUpdateListener extends BizPluginUpdateListener {

	void onPluginUpdateSucceed(String descFile);
}
