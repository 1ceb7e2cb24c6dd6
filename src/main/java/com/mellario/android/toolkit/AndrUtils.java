/*
 * Looks up this app's own package info to return its versionCode or versionName.
 */
package com.mellario.android.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AndrUtils {

	private AndrUtils() {
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 request only the basic fields, which include the version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so a lookup failure is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** 本应用的versionCode */
	public static int getVersion(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/** 本应用的versionName */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
}
