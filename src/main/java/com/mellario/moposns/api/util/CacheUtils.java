/*
 * Resolves cache directories. It prefers a "moposns" folder on mounted external storage,
 * optionally with a subfolder named after AppInfo's package, and otherwise falls back to the
 * context's internal cache directory. Each level goes through checkOrCreateFolder, whose null
 * return makes callers use the fallback.
 */
package com.mellario.moposns.api.util;

import android.os.Environment;
import android.text.TextUtils;

import com.mellario.moposns.api.bean.AppInfo;

import java.io.File;

public final class CacheUtils {

	public static final String PATH_CACHE_ROOT = "moposns";

	public static final File getExternalStorageRoot() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return null;
		}
		File sdCardDir = Environment.getExternalStorageDirectory();
		sdCardDir = checkOrCreateFolder(new File(sdCardDir, PATH_CACHE_ROOT));
		return sdCardDir;
	}

	public static final File getPkgExternalStoragePath() {
		String pkgName = AppInfo.getPackageName();
		// A null or empty package name gives null, so getPkgCacheRoot uses the internal cache
		// rather than the shared moposns root.
		if (TextUtils.isEmpty(pkgName))
			return null;
		File root = getExternalStorageRoot();
		return root == null ? null : checkOrCreateFolder(new File(root, pkgName));
	}

	public static final File checkOrCreateFolder(String path) {
		return checkOrCreateFolder(new File(path));
	}

	public static final File checkOrCreateFolder(File path) {
		if (path.exists()) {
			// A plain file at the path is deleted so a directory can replace it; if the delete
			// fails, null is returned.
			if (!path.isDirectory()) {
				if (!path.delete())
					return null;
			} else {
				return path;
			}
		}
		// When mkdirs fails null is returned, so callers fall back to the internal cache.
		if (!path.exists() && path.mkdirs())
			return path;
		return null;
	}

	public static final File getCacheRoot() {
		File externalRoot = getExternalStorageRoot();
		// When external storage is unavailable, AppInfo.getContext() must not be null.
		return externalRoot == null ? AppInfo.getContext().getCacheDir() : externalRoot;
	}

	public static final File getPkgCacheRoot() {
		File pkgPath = getPkgExternalStoragePath();
		return pkgPath == null ? AppInfo.getContext().getCacheDir() : pkgPath;
	}

}
