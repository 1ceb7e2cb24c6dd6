/*
 * Checks that a plugin APK is signed with the same certificate as a reference signature before the
 * plugin is started. The reference is fixed once: either passed to setBaseSignature before init,
 * or read by init from the running app's own package when Constants.VERIFY_SIGNATURE is on.
 * verifySignature then reads every non-directory entry outside META-INF through JarFile, requires
 * all of them to carry one identical certificate set, hex-encodes the first certificate and
 * compares it with the reference. Any failure surfaces as a RuntimeException, so the call order
 * must be setBaseSignature (optional), then init, then verifySignature.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.util.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 签名校验工具类
 * 
 */
public class SignatureUtil {

	private static final String TAG = SignatureUtil.class.getSimpleName();

	/**
	 * Set only at the end of init; it both blocks a second init and blocks setBaseSignature
	 * afterwards.
	 */
	private static boolean isInited = false;

	/**
	 * 是否使用当前APP的签名
	 */
	private static boolean useCurrentAppSignature = true;
	/**
	 * 外部设置的基础签名
	 */
	private static String baseSignature = null;

	/**
	 * 初始化签名校验工具
	 * 
	 * @param featureRegistry
	 */
	public static void init(IFeatureRegistry featureRegistry) {
		// Checked before taking the lock, so a repeated init returns here without touching
		// baseSignature.
		if (isInited) {
			Log.w(TAG, "init 重复初始化");

			return;
		}
		synchronized (SignatureUtil.class) {
			// With an explicit base signature useCurrentAppSignature is false and that value is
			// kept; with verification switched off and no explicit value, baseSignature stays null
			// and every later verifySignature fails.
			if (Constants.VERIFY_SIGNATURE && useCurrentAppSignature) {
				// 匹配当前的程序签名
				Context context = (Context) featureRegistry
						.queryFeature("androidContext");
				baseSignature = getCurrentAppSign(context);
			}
			isInited = true;
		}
	}

	/**
	 * 指定基础签名，需要在初始化前调用此方法
	 * 
	 * @param signature
	 */
	public static void setBaseSignature(String signature)
			throws IllegalStateException {
		synchronized (SignatureUtil.class) {
			// The base signature cannot change once init has run, because init may already have
			// fixed it from the app package.
			if (isInited) {
				throw new IllegalStateException("请在初始化前设置基础签名");
			}

			Log.d(TAG, "setBaseSignature 设置基础签名:" + signature);
			if (TextUtils.isEmpty(signature)) {
				throw new IllegalArgumentException("基础签名不能为空");
			}

			if (!TextUtils.isEmpty(baseSignature)) {
				Log.w(TAG, "基础签名已存在：" + baseSignature);
			}
			baseSignature = signature;
			// Clearing the flag stops init from overwriting this value with the app's own
			// signature.
			useCurrentAppSignature = false;
		}
	}

	/**
	 * 校验签名
	 * 
	 * @param apkFilePath
	 */
	public static void verifySignature(String apkFilePath) {
		if (!isInited) {
			throw new IllegalStateException("SignatureUtil 没有初始化");
		}

		try {
			// Null means neither init nor setBaseSignature produced a reference, e.g. the app's
			// package lookup failed.
			if (baseSignature == null) {
				throw new RuntimeException("获取当前APP的签名失败");
			}

			String sign = getApkSignInfo(apkFilePath);
			if (sign == null) {
				throw new RuntimeException("无法获取插件的签名:" + apkFilePath);
			}
			if (!baseSignature.equals(sign)) {
				throw new RuntimeException(String.format(
						"%s 的签名%s和APP的签名%s不符", apkFilePath, sign,
						baseSignature));
			}

			if (Constants.DEBUG) {
				Log.d(TAG, "签名验证成功:" + apkFilePath);
			}
		} catch (Exception e) {

			// Every failure above, including the three RuntimeExceptions thrown in this block,
			// ends here, so callers only see this message with the APK path.
			throw new RuntimeException("验证apk的签名异常，停止启动apk:"
					+ apkFilePath);

		}
	}

	/**
	 * 获取当前APP的签名
	 * 
	 * @param mContext
	 */
	private static String getCurrentAppSign(Context mContext) {

		String packageName = mContext.getPackageName();
		if (Constants.DEBUG) {
			Log.i(TAG, "当前APP的包名为" + packageName);
		}

		String sign = readByPackageName(mContext, packageName);
		if (Constants.DEBUG) {
			Log.d(TAG, "当前APP的包的签名为：" + sign);
		}

		return sign;
	}

	public static String readByPackageName(Context mContext,
			String packageName) {
		PackageInfo pInfo;
		String tag = null;
		try {
			PackageManager packageManager = mContext.getPackageManager();
			pInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Only the first signer is used; if the package is not found the error is logged and
			// null is returned.
			tag = pInfo.signatures[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "获取" + packageName + "签名异常:", e);
		}

		return tag;
	}

	/**
	 * 获取apk的签名
	 * 
	 * @param apkFile
	 */
	public static String getApkSignInfo(String apkFile) {
		String result = null;
		byte[] readBuffer = new byte[8192];
		Certificate[] certs = null;

		try {
			JarFile jarFile = new JarFile(apkFile);
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry je = (JarEntry) entries.nextElement();
				// META-INF is skipped because it holds the signature files themselves, which are
				// not covered by the signature.
				if ((je.isDirectory())
						|| (je.getName().startsWith("META-INF/")))
					continue;
				Certificate[] tmpCerts = loadCertificates(jarFile, je,
						readBuffer);
				// Every entry must be signed and carry exactly the same certificate set as the first
				// one; an unsigned entry or any difference returns null.
				if (tmpCerts == null) {
					jarFile.close();
					return result;
				}
				if (certs == null) {
					certs = tmpCerts;
				} else {
					// Sets must match regardless of order: first entry {A, B} and a later entry
					// {B, A} pass, a later entry {A} fails the length check.
					for (int i = 0; i < certs.length; i++) {
						boolean found = false;
						for (int j = 0; j < tmpCerts.length; j++) {
							if ((certs[i] != null)
									&& (certs[i].equals(tmpCerts[j]))) {
								found = true;
								break;
							}
						}
						if ((!found) || (certs.length != tmpCerts.length)) {
							jarFile.close();
							return result;
						}
					}
				}
			}
			jarFile.close();
			// If the APK has no entry outside META-INF, certs is still null here and certs[0]
			// throws; the catch below turns that into a null result.
			result = new String(toChars(certs[0].getEncoded()));

		} catch (Exception e) {
			Log.e(TAG, "获取插件签名出错！信息为:", e);
		}

		return result;
	}

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first: 0x3F gives "3f", and -1
	 * gives "ff" because the mask drops the sign bits after the shift.
	 */
	private static char[] toChars(byte[] mSignature) {
		int N = mSignature.length;
		int N2 = N * 2;
		char[] text = new char[N2];
		for (int j = 0; j < N; j++) {
			byte v = mSignature[j];
			int d = (v >> 4) & 0xF;
			text[(j * 2)] = (char) (d >= 10 ? 0x61 + d - 10 : 0x30 + d);
			d = v & 0xF;
			text[(j * 2 + 1)] = (char) (d >= 10 ? 0x61 + d - 10 : 0x30 + d);
		}
		return text;
	}

	/**
	 * Returns null when the entry is unsigned; readBuffer is shared by all entries of one APK to
	 * avoid a new allocation per entry.
	 */
	private static Certificate[] loadCertificates(JarFile jarFile,
			JarEntry jarEntry, byte[] readBuffer) throws IOException {
		InputStream inputStream = new BufferedInputStream(
				jarFile.getInputStream(jarEntry));
		// 证书只有在条目被完整读取后才可用
		while (true) {
			if (inputStream.read(readBuffer, 0, readBuffer.length) == -1) {
				inputStream.close();
				return jarEntry != null ? jarEntry.getCertificates()
						: null;
			}
		}
	}

}
