/*
 * Handles package-added broadcasts by removing a launcher shortcut tied to the installed package.
 * It takes the package name from the intent's data string and matches it against two substrings to
 * choose a target activity class and a title. It then passes both to
 * ShortcutMemoryHelper.removeShortcut. Other actions and blank package names are ignored.
 */
package com.mellario.pandora.signature;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.appstore.R;
import com.mellario.appstore.activity.LogoActivity;
import com.mellario.gamecenter.ShortcutMemoryHelper;
import com.mellario.gamecenter.activity.GameStoreLogoActivity;

import org.apache.commons.lang.StringUtils;

public class PackageChangeUtil {

    /**
     * 包在被添加时，取消之前的快捷方式
     *
     * @param intent
     */
    public static void handlePackageAdded(Context context, Intent intent) {
        // The intent and its action must be non-null, because equals is called directly on the
        // action.
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            String packageName = getPackageName(intent);
            if (!StringUtils.isBlank(packageName)) {
                String title = "";
                Class<?> shortcutClass = null;
                if (packageName.contains("com.mellario.opensky.androidho")) {
                    Log.d("PackageChangeUtil", "收到游戏安装事件，将删除游戏快捷方式");
                    // Both branches use the same title resource, and only the activity class
                    // differs.
                    title =  context.getString(R.string.launcher_store_icon_name);
                    shortcutClass = GameStoreLogoActivity.class;
                }
                // This check runs after the first one without an else. A name containing both
                // substrings therefore ends up with LogoActivity.
                if (packageName.contains("appstore")) {
                    Log.d("PackageChangeUtil", "收到市场安装事件，将删除市场快捷方式");
                    title =  context.getString(R.string.launcher_store_icon_name);
                    shortcutClass = LogoActivity.class;
                }
                // When neither substring matches, the title stays empty and the class stays null,
                // so no shortcut is removed.
                if (StringUtils.isNotEmpty(title) && shortcutClass != null) {
                    ShortcutMemoryHelper.removeShortcut(context, shortcutClass, title);
                }
            }
        }
    }

    /*
     * 获取包名
     * 
     * @param intent
     * 
     * @return
     */
    private static String getPackageName(Intent intent) {
        String packageName = intent.getDataString();
        if (StringUtils.isNotBlank(packageName)) {
            // The data string is a package URI such as "package:com.example.app". Cutting the
            // 8-character "package:" prefix leaves "com.example.app".
            packageName = packageName.substring("package:".length());
        } else {
            // A blank data string becomes null, which isBlank in the caller treats as blank.
            packageName = null;
        }
        return packageName;
    }
}
