/*
 * Builds and caches one DexClassLoader per plugin ID. It loads the plugin's APK from the
 * repository under PluginUtil.getPluginRepoPath(), with the caller's loader as parent.
 */
package com.mellario.plugin.impl;

import android.text.TextUtils;

import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 插件APK的类加载器: repo/<pluginId>/<version>/<md5或1>.apk
 */
public class PluginClassLoader extends DexClassLoader implements IPluginClassLoader {

	private static final String TAG = PluginClassLoader.class.getSimpleName();

	private PluginClassLoader(String apkPath, String optimizedDirectory, ClassLoader parent) {
		super(apkPath, optimizedDirectory, null, parent);
	}

	@Override
	public ClassLoader getSelf() {
		return this;
	}

	/**
	 * @return 插件的类加载器, 失败时为null
	 */
	public static IPluginClassLoader createOrGetClassLoader(PluginDescription plugin,
			IPluginClassLoader parent) {
		// The cache is keyed by plugin ID alone, so a later call for the same ID returns the
		// existing loader whatever version it asks for.
		IPluginClassLoader classLoader = HOLDER.getImpl(plugin.getPluginId());
		if (classLoader != null) {
			return classLoader;
		}
		File versionDir = new File(PluginUtil.getPluginRepoPath(), plugin.getPluginId()
				+ File.separator + plugin.getVersion());
		// For plugin "foo" at version 3 with md5 "abc", the file is repo/foo/3/abc.apk; an empty
		// md5 gives repo/foo/3/1.apk.
		File apk = new File(versionDir, TextUtils.isEmpty(plugin.getMd5()) ? "1.apk" : plugin.getMd5() + ".apk");
		if (!apk.isFile()) {
			android.util.Log.e(TAG, "插件APK不存在:" + apk);
			return null;
		}
		if (Constants.VERIFY_SIGNATURE) {
			SignatureUtil.verifySignature(apk.getAbsolutePath());
		}
		apk.setReadOnly();
		// The optimized output goes to a dex folder inside the same version directory, so each
		// version keeps its own.
		File optimizedDir = new File(versionDir, "dex");
		optimizedDir.mkdirs();
		classLoader = new PluginClassLoader(apk.getAbsolutePath(), optimizedDir.getAbsolutePath(),
				parent.getSelf());
		// The loader is cached only after a successful build, so a missing APK leaves nothing
		// cached and a later call tries again.
		HOLDER.getImplMap().put(plugin.getPluginId(), classLoader);
		return classLoader;
	}
}
