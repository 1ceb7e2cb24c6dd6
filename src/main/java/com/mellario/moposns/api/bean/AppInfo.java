/*
 * Process-wide static store of application facts: context, package name, version, UI thread id,
 * client type and channel id. init fills them once from the given Application; later calls do
 * nothing because context is already set. The channel id comes from asset files. initChannelIdList
 * first extends the accepted list from the channelid_list asset, then initChannelId checks
 * mellario_a against it. Getters return what init left, so before init runs they return null, 0,
 * -1 or the field defaults.
 */
package com.mellario.moposns.api.bean;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.mellario.android.toolkit.AndrUtils;
import com.mellario.moposns.api.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class AppInfo {

	private AppInfo() {
	}

	protected static Context context;
	private static String packageName;

	private static int versionCode;
	private static String versionName;

	/**
	 * Stays -1 until init records the id of the thread that called it.
	 */
	private static long uiTid = -1;
	/** 开发者渠道 */
	private static String channelId = "1_mellario";

	/**
	 * Channel ids accepted from the mellario_a asset. The asset channelid_list is appended to this
	 * at init, and duplicates are allowed.
	 */
	private final static List<String> channelIdList = new ArrayList<String>() {
		// The list is an anonymous ArrayList subclass filled by an instance initializer, and as a
		// Serializable subclass it declares its own serialVersionUID.
		private static final long serialVersionUID = 8026948143516719613L;
		{
			// Matching in initChannelId uses List.contains, which is exact equality, so an entry
			// ending in "_" matches only a channel id that also ends in "_".
			add("18_mopo_test");
			add("18_mopo_tsbb");
			add("18_mopo_vip");
			add("18_mopo_test_");
			add("18_mopo_vip_");
			add("18_mopo_market_");
			add("18_mopo_wbtg_wdj_");
			add("18_mopo_wbtg_baidu_");
			add("18_mopo_wbtg_yyb_");

			add("18_mopo_wbtg_nduo_");
			add("18_mopo_wbtg_yyh_");
			add("18_mopo_wbtg_youyi_");
			add("18_mopo_wbtg_mmy_");
			add("18_mopo_wbtg_360_");
			add("18_mopo_wbtg_sgzs_");
			add("18_mopo_wbtg_mogu_");
			add("18_mopo_wbtg_taobao");
			add("18_mopo_wbtg_google");
			add("18_mopo_wbtg_sgsc_");
			add("18_mopo_wbtg_163_");
			add("18_mopo_wbtg_liqu_");
			add("18_mopo_wbtg_sohu_");
			add("18_mopo_wbtg_91_");
			add("18_mopo_wbtg_azw_");
			add("18_mopo_wbtg_azsc_");
			add("18_mopo_wbtg_gfan_");
			add("18_mopo_wbtg_3gmh_");
			
			
			add("18_mpwy_wbtg_wdj_");
			add("18_mpwy_wbtg_baidu_");
			add("18_mpwy_wbtg_yyb_");
			add("18_mpwy_wbtg_sohu_");
			add("18_mpwy_wbtg_yyh_");
			add("18_mpwy_wbtg_youyi_");
			add("18_mpwy_wbtg_mmy_");
			add("18_mpwy_wbtg_sgzs_");
			add("18_mpwy_wbtg_mogu_");
			add("18_mpwy_wbtg_taobao_");
			add("18_mpwy_wbtg_google_");
			add("18_mpwy_wbtg_163_");
			add("18_mpwy_wbtg_liqu_");
			add("18_mpwy_wbtg_sgsc_");				
			add("18_mpwy_wbtg_360_");
			add("18_mpwy_wbtg_nduo_");			
			add("18_mpwy_wbtg_91_");
			add("18_mpwy_wbtg_azw_");
			add("18_mpwy_wbtg_azsc_");	
			add("18_mpwy_wbtg_gfan_");
			add("18_mpwy_wbtg_xiaomi_");
		}
	};

	/** 客户端类型 */
	private static short clientType = 35; // Android平台对应文档clientType=35

	/**
	 * synchronized together with the context check makes the body run once; a second call with
	 * another Application changes nothing.
	 */
	public static synchronized void init(Application app) {
		if (context == null) {
			context = app;
			uiTid = Thread.currentThread().getId(); // 此方法在UI线程中调用，所以这样取就没有问题
			// The list must be extended before initChannelId checks membership against it.
			initChannelIdList(context);
			initChannelId(context);

			packageName = context.getPackageName();

			// A blank package name is normalized to "".
			if (StringUtils.isBlank(packageName)) {
				packageName = "";
			}
			
			// In Pandora mode the package name is forced to the fixed one and the version is read
			// from that installed package. If the package is not installed, or the lookup throws,
			// the fixed version 3.571 / 3571 is used.
			if(AppUtils.isPandora()){
				
				packageName = "com.mellario.moposns";
				if(AppUtils.CheckInstall(app, packageName)){
					try {
						PackageInfo packageInfo = context.getPackageManager()
								.getPackageInfo(packageName, 0);
						versionName = packageInfo.versionName;
						versionCode = packageInfo.versionCode;
					} catch (Exception e) {
						versionName = "3.571";
						versionCode= 3571;
					}
				}else{
					versionName = "3.571";
					versionCode= 3571;
				}
			}else{
				// Outside Pandora the version comes from AndrUtils for the app's own context.
				versionCode = AndrUtils.getVersion(context);
				versionName = AndrUtils.getVersionName(context);
			}

			Log.i("AppInfo", toLogString());
		}
	}

	private static void initChannelIdList(Context context) {
		// Each line is added exactly as read, with no trimming. A missing asset throws
		// IOException, which is logged, leaving only the built-in entries.
		try (InputStream is = context.getAssets().open("channelid_list")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				Log.d("AppInfo", "channelId: " + line);

				channelIdList.add(line);
			}
		} catch (IOException e) {
			Log.e("AppInfo", "init channelId list error", e);
		}
	}

	private static void initChannelId(Context context) {
		// If the mellario_a value is not in the list, moposns_channel is used instead, defaulting
		// to "1_mellario". Under Pandora, except as the main app, "_!!pandora" is appended.
		channelId = getChannelId(context, "1_mellario", "mellario_a");
		if (!channelIdList.contains(channelId)) {
			channelId = getChannelId(context, "1_mellario", "moposns_channel");
		}
		
		if(AppUtils.isPandora() && !AppUtils.isMainInPandora() ){
			channelId=channelId+"_!!pandora";
		}
		
	}

	/**
	 * Returns the whole asset decoded as UTF-8. chanId is returned unchanged when the asset is
	 * missing, when available() reports 0, or when reading throws.
	 */
	private static String getChannelId(Context context, String chanId,
			String channelFile) {
		try (InputStream is = context.getAssets().open(channelFile)) {
			if (is.available() != 0) {
				byte[] buf = new byte[is.available()];
				// Reads once, sized by available(); the stream is closed on leaving.
				is.read(buf);
				chanId = new String(buf, "utf-8");
			}
		} catch (IOException e) {
			// ignore
		}
		return chanId;
	}

	public static Context getContext() {
		return context;
	}

	private static String toLogString() {
		// Used only for the single log line at the end of init.
		StringBuffer sb = new StringBuffer("");
		sb.append("\nclientType=").append(clientType);
		sb.append("\nskymobia channelId=").append(channelId);

		sb.append("\npackageName=").append(packageName);
		sb.append("\nversionCode=").append(versionCode);
		sb.append("\nversionName=").append(versionName);

		return sb.toString();
	}
	
	
	
	/**
	 * 获取应用包名
	 * 
	 * @return String
	 */
	public static String getPackageName() {
		return packageName;
	}

	/**
	 * 获取应用版本号
	 * 
	 * @return int
	 */
	public static int getVersionCode() {
		return versionCode;
	}

	/**
	 * 获取应用版本名称
	 * 
	 * @return String
	 */
	public static String getVersionName() {
		return versionName;
	}

	public static long getUiTid() {
		return uiTid;
	}

	public static String getChannelId() {
		return channelId;
	}


	public static short getClientType() {
		return clientType;
	}

	/**
	 * Replaces the default 35 for later getClientType calls; init never resets it.
	 */
	public static void setClientType(short categoryValue) {
		clientType = categoryValue;
	}

}
