/*
 * Checks whether some other installed app has the key in its package name and the same signature
 * string as this app.
 */
package com.mellario.pandora.signature;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.mellario.plugin.impl.SignatureUtil;

/**
 * 受信应用: 已安装、包名含有key、与本应用签名相同的其他应用
 */
public class AppSignatureVerifier {

	public static boolean hasTrustedApp(Context context, String key) {
		String own = SignatureUtil.readByPackageName(context, context.getPackageName());
		if (own == null) {
			// Without a signature for this app there is nothing to compare, so no package is
			// scanned.
			return false;
		}
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (!info.packageName.equals(context.getPackageName()) && info.packageName.contains(key)
					&& own.equals(SignatureUtil.readByPackageName(context, info.packageName))) {
				return true;
			}
		}
		return false;
	}
}
