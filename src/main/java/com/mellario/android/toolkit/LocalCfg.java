/*
 * Wraps the default SharedPreferences and stores long values.
 */
package com.mellario.android.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 本地配置, 存于默认的SharedPreferences
 */
public class LocalCfg {

	private final SharedPreferences pref;

	public LocalCfg(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SharedPreferences getSharedPref() {
		return pref;
	}

	public void save(String key, long value) {
		// commit writes synchronously, so save blocks the calling thread until the value is on
		// disk.
		pref.edit().putLong(key, value).commit();
	}
}
