/*
 * Reads the app's on/off switches from manifest meta-data, keeps the state of the manual-check
 * prompt in default shared preferences, and supplies the prompt text. shouldAskManualCheck and
 * hasNoAskVersion compare the stored ask version with emptyVersion. setNotipAskManualCheck is the
 * method here that writes that version and the no-tip flag. getAskContent rereads the text from a
 * file in the internal files directory on every call and falls back to a string resource.
 */
package com.mellario.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.mellario.gamecenter.baseapi.application.BaseConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 应用常量
 */
public class GameCenterSettings extends BaseConstants{
	//禁用应用更新通知
	public static String disableAppUpdateNotifyKey = "DISABLE_APP_UPDATE_NOTIFY";
	
	//禁用推送
	public static String disablePushKey = "DISABLE_PUSH";
	
	//禁用游戏中心快捷方式
	public static String disableMyGameShortcutKey  = "DISABLE_MYGAME_SHUTCUT";
	
	//禁用启动图标快捷方式
	public static String disableLogoShortcutKey  = "DISABLE_LOGO_SHUTCUT";
	
	//禁用GXB对话框
	public static String disableGxbKey = "DISABLE_GXB";
	
	//是否改问过改版本，默认版本
	public static String askManualCheckVerKey = "askmanualcheckver";
	/**
	 * Returned when no ask version is stored; at -1 it never equals emptyVersion, so both checks
	 * below return false until setNotipAskManualCheck has run.
	 */
	public static Long defaultCheckVersion = -1L;
	
	public static String askContentVerKey = "askcontentver";

	//此版本不再手动更新
	public static String notipAskManualCheckKey = "notipaskmanualcheck";
	
	public static String askContentCacheFileName = "AskContentLocalCache.txt";
	
	/**
	 * Value written by setNotipAskManualCheck and compared by the checks; it is 0 at both places
	 * it is assigned.
	 */
	private static Long emptyVersion = 0L;
	
	static private String contentCache = null;
	
	/**
	 * Returns false when the key is absent, and also when anything throws, for example when the
	 * package has no meta-data bundle and metaData is null.
	 */
	public static boolean getMetaBoolean(Context context,String key) {
		boolean value=false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(),
                                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getBoolean(key);
        } catch (Exception e) {
        }
        return value;
	}
	
	public static boolean isGxbDisabled(Context context) {
		return getMetaBoolean(context, disableGxbKey);
	}
	
	/**
	 * 判断是否需要问询用户手动下载
	 */
	public static boolean shouldAskManualCheck(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Long askVersion = sharedPreferences.getLong(askManualCheckVerKey, defaultCheckVersion);
		boolean isNotipAsk = sharedPreferences.getBoolean(notipAskManualCheckKey, true);
		boolean hasNoAskVersion = emptyVersion.equals(askVersion); 
		// True only after setNotipAskManualCheck(true, ...) has run: the flag defaults to true,
		// but the version stays -1 until that method writes 0.
		return isNotipAsk && hasNoAskVersion;
	}
	
	public static boolean hasNoAskVersion(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Long askVersion = sharedPreferences.getLong(askManualCheckVerKey, defaultCheckVersion);
		return emptyVersion.equals(askVersion);
	}
	
	public static void setNotipAskManualCheck(boolean noMoreTip, Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences != null) {
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	// Writing emptyVersion makes hasNoAskVersion true from now on, so shouldAskManualCheck
        	// then follows noMoreTip alone.
        	editor.putLong(askManualCheckVerKey, emptyVersion);
        	editor.putBoolean(notipAskManualCheckKey, noMoreTip);
        	editor.commit();
        }
	}
	
	private static void loadContentCache(Context context) {
		String filePath = context.getFilesDir().getPath();
		try {
			File file = new File(filePath + "/" + askContentCacheFileName);
			if (file.exists()) {
				FileInputStream fileInputStream = new FileInputStream(file);
				try {
					// Sizes the buffer from available() and reads once, taking the file's bytes as
					// UTF-8 text.
					byte[] buffer = new byte[fileInputStream.available()];
					fileInputStream.read(buffer);
					contentCache = EncodingUtils.getString(buffer, "utf-8");
				} finally {
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				}
			} else {
				// A missing file clears any text left from an earlier call.
				contentCache = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			contentCache = null;			
		}
	}
	
	public static String getAskContent(Context context) {
		loadContentCache(context);
		// An empty file counts like a missing one, so the string resource is used.
		if (contentCache == null || contentCache.length() <= 0) {
			contentCache = context.getResources().getString(R.string.ask_manual_check);
			emptyVersion = 0L;
		}
		return contentCache;
	}
}
