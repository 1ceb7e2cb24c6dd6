/*
 * One-method callback that applies a theme to the Activity it is given.
 */
package com.mellario.plugin.api.theme;

import android.app.Activity;

/**
 * Fragment为其Activity设置主题
 */
public interface IDynamicTheme {

	void setTheme(Activity activity);
}
