/*
 * Sends launcher broadcasts that add or remove home-screen shortcuts to activities of this
 * package, and measures and frees memory by killing background processes of other packages. Each
 * shortcut method wraps a main/launcher intent for the given activity class inside an
 * INSTALL_SHORTCUT or UNINSTALL_SHORTCUT broadcast sent through the context. clearMemory reads
 * available memory before killing, and callers call getAvailableMemoryMb again later to see the
 * difference.
 */
package com.mellario.gamecenter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ShortcutMemoryHelper {
	
	/**
	 * 安装快捷方式
	 */
	public static void installShortcut(Context cx, Class<?> shortcutCls){
		// The shortcut fires this intent, which names the class explicitly; NEW_TASK is set
		// because it is started from the launcher rather than from an activity of this app.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(cx.getPackageName(), shortcutCls.getName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent addShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// duplicate=false asks the launcher not to add a second identical shortcut.
		addShortCut.putExtra("duplicate", false);
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, cx.getString(R.string.app_name));
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(cx, R.drawable.ic_launcher));
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		cx.sendBroadcast(addShortCut);
	}
		
	/**
	 * 安装快捷方式
	 */
	public static void installShortcutWithIcon(Context cx, Class<?> shortcutCls, String shortcutName, int iconResId){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(cx.getPackageName(), shortcutCls.getName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent addShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCut.putExtra("duplicate", false);
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		// iconResId must be a drawable in this package, since fromContext ties the resource to
		// cx's package.
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(cx, iconResId));
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		cx.sendBroadcast(addShortCut);
	}
	
	/**
	 * 安装快捷方式
	 */
	public static void installGameCenterShortcut(Context cx, Class<?> shortcutCls){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(cx, 
				R.drawable.logo);
		// Built from the context and class directly, with FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
		// instead of the NEW_TASK used by the other install methods.
		Intent intent = new Intent(cx, shortcutCls);
		intent.setAction(Intent.ACTION_MAIN);				
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, cx.getString(R.string.game_store_name));
		// 快捷方式的图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
	    // 不允许重复创建
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		cx.sendBroadcast(shortcut);
	}
	
	/**
	 * 删除快捷方式
	 */
	public static void removeShortcut(Context context, Class<?> shortcutCls, String shortcutName){
	     // The removal carries a name and a main/launcher intent for the class, the same fields
	     // the install methods put in their broadcasts.
	     Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
	     // 快捷方式名称
	     shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
	     Intent launchIntent = new Intent();
	     launchIntent.setClass(context, shortcutCls);
	     launchIntent.setAction(Intent.ACTION_MAIN);
	     launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	     shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
	     context.sendBroadcast(shortcut);
	}
	
	
	public static double  getAvailableMemoryMb(ActivityManager am){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so dividing twice by 1024 gives MB: 524288000 bytes gives 512000
		// KB and then 500.0 MB. The math is done in float and widened to double on return.
		float availableMemory = mi.availMem / 1024.0F;
		float availMb = availableMemory / 1024.0F;
		return availMb;
	}
	
	/**
	 * 结束后台进程，返回清理前的可用内存(MB)
	 */
	public static double clearMemory(ActivityManager am){
		// Measured before any process is killed and returned unchanged, giving the caller a
		// baseline for a later reading.
		double availMbBefore = getAvailableMemoryMb(am);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if(processInfos != null){
			for(int i=0; i<processInfos.size(); i++){
				ActivityManager.RunningAppProcessInfo procInfo = processInfos.get(i);
				System.out.println("pid:" + procInfo.pid);
				System.out.println("processName:" + procInfo.processName);
				System.out.println("importance:" + procInfo.importance);
				String[] pkgNameList = procInfo.pkgList;
					
				// Higher importance numbers mean less important processes, so this picks
				// service-level and lower processes, plus any whose name contains "push" whatever
				// its importance.
				if(procInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE || procInfo.processName.contains("push")){
					for(String pkgName : pkgNameList){
						// Packages with "com.android" or "mellario" in the name, this app's own
						// included, are skipped here.
						if(pkgName.contains("com.android") || pkgName.contains("mellario")){
							continue;
						}
						am.killBackgroundProcesses(pkgName);
						
					}
				}
			}
		}
		return availMbBefore;
	}
	
	
}
