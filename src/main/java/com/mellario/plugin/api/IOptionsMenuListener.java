/*
 * Options-menu hook taking a Menu and returning a boolean.
 */
package com.mellario.plugin.api;

import android.view.Menu;

public interface IOptionsMenuListener {

	boolean onCreateOptionsMenu(Menu menu);
}
