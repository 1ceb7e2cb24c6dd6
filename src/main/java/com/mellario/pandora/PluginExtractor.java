/*
 * Copies bundled plugin packages and their JSON description files from the app's assets into a
 * repo folder under the app's private files directory, marking each copied path with chmod 755.
 * installPlugins is the entry point: it caches the default preferences, then runs the list-driven
 * installPluginSet for the main SNS build, recording the app version code on success. It runs
 * installSinglePlugin for appstore and gamecenter when they are packed. Both install paths copy a
 * description first through copyAsset, derive an id/version path from it, and throw a
 * RuntimeException when none can be derived. The static fields hold state shared by all calls.
 */
package com.mellario.pandora;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellario.moposns.api.bean.AppInfo;
import com.mellario.pandora.signature.PluginDescFileUtil;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.api.util.PropertyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginExtractor {

	/**
	 * Cached by getPrefs on first use; saveVersionCode reads it directly, so it must already be
	 * set.
	 */
	private static SharedPreferences prefs;
	/**
	 * Names read line by line from pluginApk/plugin.list by loadPluginList; installPluginSet
	 * copies one APK per entry.
	 */
	private static final List<String> pluginList = new ArrayList<String>();
	private static PluginSetDescription appStoreDescription;
	private static PluginSetDescription gameCenterDescription;
	private static PluginSetDescription mainSnsDescription;
	
	/**
	 * Fetches the default preferences once; later calls return the cached instance even when given
	 * another Context.
	 */
	public static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}

	/**
	 * Stores the current AppInfo version code under freeedVer; prefs must be set first, as
	 * installPlugins does before calling this.
	 */
	public static void saveVersionCode() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("freeedVer", AppInfo.getVersionCode());
		editor.commit();
	}
	
	/**
	 * 完成插件安装
	 */
	public static void installPlugins(Context context) {
		// Sets the static prefs that saveVersionCode depends on.
		prefs = getPrefs(context);

			// The version code is saved only after a main SNS install; installPluginSet catches
			// its own IO and JSON errors, and a failed copy records no version.
			if (PropertyUtil.isMainSNSApk(context)
					&& installPluginSet(context, "pluginApk", "repo", mainSnsDescription, "moposnsplugin.description")) {
				saveVersionCode();
			}

			// Each packed plugin is installed on its own; installSinglePlugin only logs its IO and
			// JSON errors, so a failure here does not stop the gamecenter install below.
			if(PluginDescFileUtil.isInPackPlugins("appstore", context)) {
				installSinglePlugin(context, "pluginApk", "repo", appStoreDescription, "plugin.description");
			}

			if(PluginDescFileUtil.isInPackPlugins("gamecenter", context)) {
				installSinglePlugin(context, "pluginApk", "repo", gameCenterDescription, "gamecenterplugin.description");
			}
	}

	/**
	 * 从assets中读取插件列表
	 * 注意：插件列表是用以确定需要拷贝哪些插件，而非从服务器下载的插件列表
	 */
	private static void loadPluginList(Context context) {
		// Each line of the list, blank ones included, becomes one entry; a missing list file is
		// only logged, leaving pluginList as it was.
		InputStream is;
		try {
			is = context.getAssets().open("pluginApk/plugin.list");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			String line = bufferedReader.readLine();
			while (line != null) {
				pluginList.add(line);
				line = bufferedReader.readLine();
			}
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装插件以及插件的描述文件
	 */
	private static boolean installPluginSet(Context context, String assetFolder, String destFreeFolder, PluginSetDescription pluginSetDesc, String descName) {
		// Returns false only on IO or JSON errors; with an empty list nothing is copied and it
		// still returns true, so installPlugins records the version code.
		File privateFiles = context.getFilesDir();
		Log.d("DEBUG", "privateFiles=" + privateFiles);
		
		loadPluginList(context);
		try {
			if (pluginList.size() > 0) {
				// The repo folder is created and chmodded only when it is missing.
				File f = new File(privateFiles, destFreeFolder);
				if ((f != null) && (!f.exists())) {
					boolean isMkdir = f.mkdirs();
					Log.e("DEBUG",
							String.format("创建路径%s结果为%s", f.getAbsoluteFile(),
									isMkdir));
					makeExecutable(f);
				}
				Log.d("DEBUG", "开始拷贝插件描述文件");
				
				PluginSetDescription desc = copyAsset(
						context,
						privateFiles,
						new StringBuilder(assetFolder).append("/")
								.append(descName).toString(),
						new StringBuilder(destFreeFolder).append("/")
								.append(descName).toString(), true);
				// For a description whose first plugin has id 12 and version 3, pid is "12/3";
				// here it only validates the description, since the APK folders below are named
				// after list entries.
				String pid = getPluginIdVersion(desc);
				if (pid == null) {
					throw new RuntimeException("插件解压异常，插件的id+版本为空");
				}

				// Example: list entry foo copies pluginApk/foo/1.apk to repo/foo/1.apk under the
				// private files directory.
				for (String plugin : pluginList) {
					String assetPluginFolder = new StringBuilder(assetFolder).append("/")
							.append(plugin).toString();
					String destPluginFolder = new StringBuilder(destFreeFolder)
							.append("/").append(plugin).toString();
					File tempFile = new File(privateFiles, destPluginFolder);
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					String assetApk = new StringBuilder(assetPluginFolder).append("/1.apk")
							.toString();
					String destApk = new StringBuilder(destPluginFolder)
							.append("/1.apk").toString();
					copyAsset(context, privateFiles, assetApk, destApk, false);
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 安装插件以及插件的描述文件
	 */
	private static void installSinglePlugin(Context context, String assetFolder, String destFreeFolder, PluginSetDescription pluginSetDesc, String descName) {
		// Unlike installPluginSet, the APK location comes from the description's id/version rather
		// than plugin.list, and errors are only logged, with no result returned.
		File privateFiles = context.getFilesDir();
		Log.d("DEBUG", "privateFiles=" + privateFiles);
		
		try {
			File f = new File(privateFiles, destFreeFolder);
			// mkdirs创建代码创建新的安装路径
			if ((f != null) && (!f.exists())) {
				boolean isMkdir = f.mkdirs();
				Log.e("DEBUG", String.format("创建路径%s结果为%s", f.getAbsoluteFile(), isMkdir));
				makeExecutable(f);
			}
			Log.d("DEBUG", "开始拷贝插件描述文件");

			PluginSetDescription desc = copyAsset(context, privateFiles, 
					new StringBuilder(assetFolder).append("/").append(descName).toString(),
					new StringBuilder(destFreeFolder).append("/").append(descName).toString(), true);

			String pid = getPluginIdVersion(desc);
			if (pid == null) {
				throw new RuntimeException("插件解压异常，插件的id+版本为空");
			}
			
			// With pid "12/3" and assetFolder pluginApk, the APK is read from pluginApk/12/3/1.apk
			// and written to repo/12/3/1.apk.
			String assetPluginFolder = new StringBuilder(assetFolder).append("/").append(pid).toString();
			String destPluginFolder = new StringBuilder(destFreeFolder).append("/").append(pid).toString();
			File tempFile = new File(privateFiles, destPluginFolder);
			Log.i("DEBUG", "freefolder:" + assetPluginFolder + ",tempFile:" + tempFile.getAbsolutePath());

			// A failed mkdirs is only logged; the copy below then fails with an IOException, which
			// the catch logs.
			if (!tempFile.exists()) {
				Log.i("DEBUG", "路径" + tempFile.getAbsolutePath() + "不存在，创建");
				boolean isCreate = tempFile.mkdirs();

				if (isCreate) {
					Log.i("DEBUG","创建路径成功");
				}
				else {
					Log.e("DEBUG","创建路径失败，");
				}
			}
			String assetApk = new StringBuilder(assetPluginFolder).append("/1.apk").toString();
			String destApk = new StringBuilder(destPluginFolder).append("/1.apk").toString();
			copyAsset(context, privateFiles, assetApk, destApk, false);

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拷贝apk和描述文件到私有存储
	 * 仅当parseDescription为true时，把拷贝的文件解析为插件描述并返回，否则返回null
	 */
	private static PluginSetDescription copyAsset(Context context, File privateDir, String file, String targetFile, boolean parseDescription) throws IOException, JSONException {
		// The asset is opened first, so a missing asset throws before the target file is touched.
		PluginSetDescription desc = null;
		AssetManager am = context.getAssets();
		InputStream assetStream = am.open(file);
		File tempFile = new File(privateDir, targetFile);
		Log.d("DEBUG", "开始拷贝文件" + tempFile.getAbsolutePath());
		
		// Any existing target is deleted so the copy fully replaces it.
		if ((tempFile != null) && (tempFile.exists())) {
			Log.d("DEBUG", "旧文件存在，删除.");
			tempFile.delete();
		}
		FileOutputStream outputStream = new FileOutputStream(tempFile);

		byte[] b = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1.
		for (;;) {
			int c = assetStream.read(b);
			if (c == -1) {
				break;
			}
			outputStream.write(b, 0, c);
		}
		assetStream.close();
		outputStream.close();
		Log.d("DEBUG", "拷贝成功");
		
		// The copied file, not the asset, is read back as UTF-8 JSON and built into the
		// description.
		if (parseDescription) {
			FileInputStream fis = new FileInputStream(tempFile);
			byte[] result = new byte[fis.available()];
			int total = fis.read(result);
			fis.close();
			String str = new String(result, 0, total, "UTF-8");
			JSONObject jsonobj = new JSONObject(str);
			desc = PluginSetBuilder.buildPluginSetDescription(jsonobj);
		}
		// 修改文件的执行属性。
		makeExecutable(tempFile);
		
		return desc;
	}

	/**
	 * Only the first plugin entry is used; a null description or a null first entry yields null,
	 * which both callers turn into a RuntimeException.
	 */
	private static String getPluginIdVersion(PluginSetDescription desc) {
		if (desc != null) {
			PluginDescription[] pds = desc.getPlugins();
			PluginDescription pd = pds[0];
			if (pd != null) {
				return new StringBuilder(String.valueOf(pd.getPluginId())).append("/").append(pd.getVersion()).toString();
			}
		}
		return null;
	}
	
	/**
	 * Returns true once the chmod process is started; it does not wait for or check the command's
	 * exit status, and callers ignore the result.
	 */
	private static boolean makeExecutable(File chmodFile) {
		boolean result = false;
		if (chmodFile != null && chmodFile.exists()) {
			try {
				String command = "chmod 755 " + chmodFile.getAbsolutePath();
				Log.d("DEBUG", "command = " + command);
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
				result = true;
			}
			catch (IOException e) {
				Log.i("DEBUG", "chmod fail!!!!");
				e.printStackTrace();
			}
		}
		else {
			Log.d("DEBUG", "chmodFile file exist not!");
		}
		return result;
	}
}
