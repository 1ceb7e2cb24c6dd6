/*
 * Holds the process-wide app variant in a static AppType field and exposes that variant's names,
 * client type and emulator type. setAppType also copies the client type into AppInfo, so the two
 * stay in step. Each name getter puts the default constant back when the field is null. The other
 * helpers use AppInfo's context to check whether a config.properties asset can be opened, whether
 * that file sets mainapk to "moposns", and whether a package is installed.
 */
package com.mellario.moposns.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.mellario.moposns.api.bean.AppInfo;

import java.io.InputStream;
import java.util.Properties;

public class AppUtils {
	private static final String TAG = AppUtils.class.getCanonicalName();
	
	private static AppType appType = AppType.冒泡社区;
	
	public static AppType getAppType() {
		return appType;
	}
	
	/**
	 * A null argument is stored as given, but AppInfo still gets the default constant's client
	 * type, 35. The next name getter then replaces the null with the default. The log line uses
	 * AppType.toString.
	 */
	public static synchronized void setAppType(AppType appTypeParams) {
		appType = appTypeParams;
		if(appType != null) {
			AppInfo.setClientType(appType.getClientType());
		} else {
			AppInfo.setClientType(AppType.冒泡社区.getClientType());
		}
		Log.i(TAG, "setAppType:"+appType);
	}
	
	public static String getAppName(){
		// Puts back the default after setAppType(null) so the dereference below cannot fail; the
		// other two getters use the same guard.
		if(appType == null) {
			setAppType(AppType.冒泡社区);
		}
		return appType.getFullName();
	}
	
	public static String getAppShortName(){
		if(appType == null) {
			setAppType(AppType.冒泡社区);
		}
		return appType.getShortName();
	}
	
	public static String getEmualtorHSType(){
		if(appType == null) {
			setAppType(AppType.冒泡社区);
		}
		return appType.getEmulatorHSType();
	}

	// 判断是否是潘多拉设备
	public static boolean isPandora() {
		boolean isPandora = false;
		Context ctx = AppInfo.getContext();

		if(ctx != null) {
			// Only the asset's existence matters, and it is closed without being read. If it
			// opens, the result is true; a missing file throws, the exception is swallowed and the
			// result stays false.
			try{
				InputStream  inStream = ctx.getAssets().open("config.properties");
				if(null != inStream) {
					isPandora = true;
				}    	        
				inStream.close();
			} catch (Exception e) {
				//非潘多拉设备时，会到这里，直接吃掉
			}
		}    

		return isPandora;
	}
	
	public static boolean isMainInPandora() {

		boolean isMainPandora = false;

		Properties props = new Properties();

		Context ctx = AppInfo.getContext();
		if(ctx == null) {
			return isMainPandora;
		}

		InputStream inStream;
		try{
			// The result is true only when mainapk is exactly "moposns". A null context, a missing
			// or unreadable asset, or an absent key all give false.
			inStream = ctx.getAssets().open("config.properties");
			props.load(inStream);
			inStream.close();
			String mainapk = props.getProperty("mainapk");
			if( (mainapk != null) && "moposns".equals(mainapk) ) {
				isMainPandora = true;
			}
		} catch ( Exception ex ) {
			//非潘多拉设备时，会到这里，直接吃掉				 
		}

		return isMainPandora;
	}
	
	public static boolean CheckInstall(Context ctx, String pkgName) {
		
		boolean isInstalled = false;

		if (ctx != null) {
			PackageInfo pinfo = null;
			try {
				// Flags 0 asks only for basic info. For an uninstalled package getPackageInfo
				// throws; the catch swallows it, so the result is false, as it is when ctx is
				// null.
				pinfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
				if(pinfo != null) {
					isInstalled = true;
				}

			} catch (Exception e) {

			}
		}

		return isInstalled;
	}

	public static enum AppType {
		
		//冒泡社区
		冒泡社区(	"冒泡社区","社区",	35,	"mopo"),	
		//冒泡网游
		冒泡网游(	"冒泡网游","网游",	34,	"mpwy"),
		//冒泡论坛
		冒泡论坛(	"冒泡论坛","论坛",	46,	"forum"),
		//潘多拉
		潘多拉(		"冒泡社区","社区",		47,	"pandora"),
		
		;
		private final String fullName;
		private final String shortName;
		private final short clientType;
		private final String emulatorHSType;
		
		
		/**
		 * clientType arrives as an int and is narrowed to short; the listed values, 34 to 47, fit.
		 */
		private AppType(String fullName, String shortName, int clientType, String emulatorHSType) {
			this.fullName = fullName;
			this.shortName = shortName;
			this.clientType = (short)clientType;
			this.emulatorHSType = emulatorHSType;
		}
		
		public String getFullName() {
			return fullName;
		}
		public String getShortName() {
			return shortName;
		}
		public short getClientType() {
			return clientType;
		}
		public String getEmulatorHSType() {
			return emulatorHSType;
		}
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("类型:").append(this.name())
					.append(", fullName:").append(this.fullName)
					.append(", shortName:").append(this.shortName)
					.append(", clientType:").append(this.clientType)
					.append(", emulatorHSType:").append(this.emulatorHSType);
			return buffer.toString();
		}
		
	}
	
}
