/*
 * Creates and removes home-screen launcher shortcuts in response to EventBus events. The
 * constructor registers the instance for create and delete events, which greenrobot EventBus
 * delivers to the onEventMainThread handlers on the main thread. A create event is acted on only
 * when the launcher's favorites provider holds no entry with the trimmed title. addShortCut then
 * sends an install broadcast whose launch intent targets an activity chosen by the event's style.
 * A delete event sends an uninstall broadcast naming the trimmed title.
 */
package com.mellario.appstore.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.mellario.appstore.R;
import com.mellario.appstore.activity.LogoActivity;
import com.mellario.appstore.activity.ShortcutMarketActivity;
import com.mellario.appstore.activity.ShortcutMarketActivity1;
import com.mellario.appstore.activity.ShortcutMarketActivity2;
import com.mellario.appstore.activity.ShortcutMarketActivity3;
import com.mellario.appstore.activity.ShortcutMarketActivity4;
import com.mellario.appstore.baseapi.event.CreateShortCutEvent;
import com.mellario.appstore.baseapi.event.DeleteShortCutEvent;

import de.greenrobot.event.EventBus;

public class CreateShortCut {
	
	Context context = null;

	public CreateShortCut(Context context) {
		this.context = context;
		EventBus.getDefault().register(this,CreateShortCutEvent.class);
		EventBus.getDefault().register(this,DeleteShortCutEvent.class);
	}

	public void onEventMainThread(CreateShortCutEvent shortcutInfo) {
		// Null events or names are ignored, and the duplicate check uses the trimmed name.
		if (shortcutInfo != null && shortcutInfo.shortCutName != null&&hasShortCut(context, shortcutInfo.shortCutName.trim()) == false) {
			addShortCut(context, shortcutInfo);
		}
	}

	public static void addShortCut(Context context,CreateShortCutEvent shortcutInfo) {
		
		Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		Intent launchIntent = null;
		
		// Styles 1 to 5 select ShortcutMarketActivity, then ShortcutMarketActivity1 to
		// ShortcutMarketActivity4; e.g. style 3 opens ShortcutMarketActivity2, and any other
		// value, including 0, opens LogoActivity.
		if(shortcutInfo.style == 1){
			launchIntent = new Intent(context, ShortcutMarketActivity.class);
		}else if(shortcutInfo.style == 2){
			launchIntent = new Intent(context, ShortcutMarketActivity1.class);
		}else if(shortcutInfo.style == 3){
			launchIntent = new Intent(context, ShortcutMarketActivity2.class);
		}else if(shortcutInfo.style == 4){
			launchIntent = new Intent(context, ShortcutMarketActivity3.class);
		}else if(shortcutInfo.style == 5){
			launchIntent = new Intent(context, ShortcutMarketActivity4.class);
		}else{
			launchIntent = new Intent(context, LogoActivity.class);
		}
		
		// Every event field is copied into the launch intent as an extra of the same name, except
		// sRserve2, which goes under sReserve2; enterWay is always other.
		launchIntent.putExtra("enterWay", "other");
		launchIntent.putExtra("style", shortcutInfo.style);
		launchIntent.putExtra("listid", shortcutInfo.listid);
		launchIntent.putExtra("istab", shortcutInfo.istab);
		launchIntent.putExtra("fragment", shortcutInfo.fragment);
		launchIntent.putExtra("position", shortcutInfo.position);
		launchIntent.putExtra("sReserve1", shortcutInfo.sReserve1);
		launchIntent.putExtra("sReserve2", shortcutInfo.sRserve2);
		launchIntent.putExtra("iReserve1", shortcutInfo.iReserve1);
		launchIntent.putExtra("iReserve2", shortcutInfo.iReserve2);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		addShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", shortcutInfo.shortCutName);

		// Style 1 always gets the ic_launcher resource; other styles use the event bitmap unless
		// it is null or recycled, in which case app_icon is used.
		if( shortcutInfo.style == 1){ // fixed icon for style 1
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		}else {
			if (shortcutInfo.bitmap == null || shortcutInfo.bitmap.isRecycled()) {
				addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
						Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon));
			} else {
				addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutInfo.bitmap);
			}
		}
		
		// duplicate=false asks the launcher not to add a second shortcut with the same name.
		addShortCutIntent.putExtra("duplicate", false);
		addShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT",
				launchIntent);
		context.sendBroadcast(addShortCutIntent);
	}
	
	public void onEventMainThread(DeleteShortCutEvent shortCutEvent) {
		if (shortCutEvent != null && shortCutEvent.mappName != null) {
			removeShortCut(context, shortCutEvent.mappName.trim());
		}
	}

	/**
	 * Queries the launcher favorites provider for rows titled name; the older launcher authority
	 * is used below Froyo, and launcher2 from Froyo up. Any matching row gives true; a null cursor
	 * or no rows gives false, and the cursor is closed when present.
	 */
	public static boolean hasShortCut(Context context, String name) {
		boolean isInstallShortcut = false;
		final ContentResolver contentResolver = context
				.getContentResolver();
		final String authority;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			authority = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			authority = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Cursor cursor = contentResolver.query(Uri.parse(authority), null,
				"title=?", new String[] { name }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isInstallShortcut = true;
			}
			cursor.close();
		}
		return isInstallShortcut;
	}

	public static void removeShortCut(Context context,String name) {
		
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		
		intent.putExtra("android.intent.extra.shortcut.NAME", name);
		// The uninstall intent always targets LogoActivity, the class addShortCut uses only for
		// styles outside 1 to 5.
		ComponentName componentName = new ComponentName(context.getPackageName(), LogoActivity.class.getName());
		Intent shortIntent = new Intent(Intent.ACTION_MAIN);
		shortIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortIntent.setComponent(componentName);
		intent.putExtra("android.intent.extra.shortcut.INTENT",  shortIntent);
		context.sendBroadcast(intent);
	}

}
