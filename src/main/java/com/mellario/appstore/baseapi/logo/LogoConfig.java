/*
 * Keeps the logo's validity window, file path and MD5 both in public static fields and in the
 * app's default SharedPreferences. Each setter assigns the static field and then commits the value
 * under its KEY_ constant. Each getter reads the stored value back and overwrites the static field
 * before returning it. The static fields therefore match storage only after a setter or getter has
 * run in the current process.
 */
package com.mellario.appstore.baseapi.logo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LogoConfig {

	public final static String KEY_LOGO_VALIDE_BEGIN = "logoValideBegin";
	public final static String KEY_LOGO_VALIDE_END = "logoValideEnd";
	public final static String KEY_LOGO_FILE_PATH = "logoFilePath";
	public final static String KEY_LOGO_FILE_MD5 = "logoFileMd5";
	/**
	 * In-memory copies that are not loaded when the class initialises, so reading them directly
	 * before any getter call yields 0 or null even when preferences hold values.
	 */
	public static long logoValideBegin = 0;
	public static long logoValideEnd = 0;
	public static String logoFilePath;
	public static String logoFileMd5;

	public static void setLogoValideBegin(Context context, long logoValideBeginIn) {
		logoValideBegin = logoValideBeginIn;
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefsFile.edit();
		editor.putLong(KEY_LOGO_VALIDE_BEGIN, logoValideBeginIn);
		// commit() writes on the calling thread and returns only when the write has finished.
		editor.commit();
		
	}
	
	public static void setLogoValideEnd(Context context, long logoValideEndIn) {
		logoValideEnd = logoValideEndIn;
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefsFile.edit();
		editor.putLong(KEY_LOGO_VALIDE_END, logoValideEndIn);
		editor.commit();
	}
	
	public static void setLogoFilePath(Context context, String logoFilePathIn) {
		logoFilePath =  logoFilePathIn;
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefsFile.edit();
		editor.putString(KEY_LOGO_FILE_PATH, logoFilePathIn);
		editor.commit();
	}
	
	public static void setLogoMd5(Context context, String logoFileMd5In) {
		logoFileMd5 =  logoFileMd5In;
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefsFile.edit();
		editor.putString(KEY_LOGO_FILE_MD5, logoFileMd5In);
		editor.commit();
	}
	

	/**
	 * Returns null when no MD5 has been stored.
	 */
	public static String getLogoMD5(Context context) {
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		logoFileMd5 = sharedPrefsFile.getString(KEY_LOGO_FILE_MD5, null);
		return logoFileMd5;
	}

	public static String getLogoFilePath(Context context) {
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		logoFilePath = sharedPrefsFile.getString(KEY_LOGO_FILE_PATH, null);
		return logoFilePath;
	}

	/**
	 * Reads with a default of 0 and boxes the primitive, so the returned Long is never null; an
	 * unset window reads as begin 0 and end 0.
	 */
	public static Long getLogoBegin(Context context) {
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		logoValideBegin = sharedPrefsFile.getLong(KEY_LOGO_VALIDE_BEGIN, 0);
		return logoValideBegin;
	}

	public static Long getLogoEnd(Context context) {
		final SharedPreferences sharedPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
		logoValideEnd = sharedPrefsFile.getLong(KEY_LOGO_VALIDE_END, 0);
		return logoValideEnd;
	}
}
