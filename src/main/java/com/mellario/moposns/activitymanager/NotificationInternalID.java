package com.mellario.moposns.activitymanager;

/**
 * 通知栏布局中的视图ID
 */
public class NotificationInternalID {

	/** 通知图标 */
	public static int id_icon = android.R.id.icon;
}
