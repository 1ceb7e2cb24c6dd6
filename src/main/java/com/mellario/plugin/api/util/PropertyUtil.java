/*
 * Reads config.properties from the app's assets once, keeps the result in a static cache, and
 * answers which kind of main app this build is set up as. It does this by comparing the "mainapk"
 * property against the three fixed identifiers below. Each question has two overloads: one that
 * takes a Context, and one that falls back to PluginUtil.getRootContext().
 */
package com.mellario.plugin.api.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
	
	public static final String mainApkAppstore = "appstore";
	
	public static final String mainApkGamecenter = "gamecenter";
	
	public static final String mainApkMoposns = "moposns";
	
	//assets中config.properties的缓存
	private static Properties urlProps;
	
	/**
	 * After the first call this returns the cached object without touching assets again. If
	 * opening or loading the file throws, the stack trace is printed and the empty or partly
	 * filled Properties is cached anyway, so later calls do not retry.
	 */
	public static Properties getProperties(Context context){
		if(null != urlProps){
			return urlProps;
		}
		Properties props = new Properties();
		try (InputStream in = context.getAssets().open("config.properties")) {
			props.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlProps = props;
		
		return urlProps;
	}
	
	//返回配置中的主应用标识
	public static String getMainApk() {
		// Returns null when the "mainapk" key is absent from the file.
		String mainapkId = null;
		Properties props = getProperties(PluginUtil.getRootContext());
		if (props!=null) {
			mainapkId = props.getProperty("mainapk");
		}
		return mainapkId;
	}
	
	public static String getMainApk(Context context) {
		String mainapkId = null;
		Properties props = getProperties(context);
		if (props!=null) {
			mainapkId = props.getProperty("mainapk");
		}
		return mainapkId;
	}
	
	public static boolean isMainAppStoreApk() {
		String mainapkId = getMainApk();
		// True only for an exact, case-sensitive match with "appstore"; any other value or a
		// missing key gives false.
		if (mainapkId != null && mainApkAppstore.equals(mainapkId)) return true;
		
		return false;
	}
	
	public static boolean isMainAppStoreApk(Context context) {
		String mainapkId = getMainApk(context);
		if (mainapkId != null && mainApkAppstore.equals(mainapkId)) return true;
		
		return false;
	}
	
	public static boolean isMainGameCenterApk() {
		String mainapkId = getMainApk();
		if (mainapkId != null && mainApkGamecenter.equals(mainapkId)) {
			return true;
		}
		return false;
	}
	
		public static boolean isMainGameCenterApk(Context context) {
			String mainapkId = getMainApk(context);
			if (mainapkId != null && mainApkGamecenter.equals(mainapkId)) {
				return true;
			}
			return false;
		}

	public static boolean isMainSNSApk() {
		String mainapkId = getMainApk();
		if (mainapkId != null && mainApkMoposns.equals(mainapkId)) {
			return true;
		}
		return false;
	}
	
	public static boolean isMainSNSApk(Context context) {
		String mainapkId = getMainApk(context);
		if (mainapkId != null && mainApkMoposns.equals(mainapkId)) {
			return true;
		}
		return false;
	}
}
