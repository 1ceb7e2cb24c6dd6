package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 插件通知支持
 * 
 */
public class PluginStateNotifySupport {
	/** 所有插件是否启动完毕 */
	private boolean isAllPluginsStarted = false;

	/**
	 * The synchronized list guards add and remove; the loops below iterate over a copy taken under
	 * its lock.
	 */
	private List<IPluginStateNotify> notifyList = Collections
			.synchronizedList(new ArrayList<IPluginStateNotify>());

	/**
	 * 开始通知各对象
	 * 
	 * @param description
	 *            为插件描述类
	 */
	public void notifyStarted(final PluginDescription description) {
		for (IPluginStateNotify notify : new ArrayList<IPluginStateNotify>(notifyList)) {
			notify.notifyStarted(description);
		}
	}

	/**
	 * 通知所有插件启动完毕
	 */
	public void notifyAllStarted() {
		// The flag is set before the listeners are told, and it is not volatile.
		isAllPluginsStarted = true;
		for (IPluginStateNotify notify : new ArrayList<IPluginStateNotify>(notifyList)) {
			notify.notifyAllStarted();
		}
	}

	/**
	 * 插件通知添加
	 * 
	 * @param notify
	 */
	public void addPluginNotify(IPluginStateNotify notify) {
		notifyList.add(notify);
	}

	/**
	 * 获取插件是否都启动完毕
	 * 
	 * @return 如果都启动完毕，则返回true，否则返回false
	 */
	public boolean isAllPluginsStarted() {
		return isAllPluginsStarted;
	}

	/**
	 * 移除通知
	 * 
	 * @param notify
	 */
	public void removeNotify(IPluginStateNotify notify) {
		if (notify != null) {
			notifyList.remove(notify);
		}
	}
	
}
