/*
 * Callback for a back key press, with no return value.
 */
package com.mellario.plugin.api;

public interface IBackPressedListener {

	void onBackPressed();
}
