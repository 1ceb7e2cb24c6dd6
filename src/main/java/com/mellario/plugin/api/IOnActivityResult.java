/*
 * Receives activity results with the request code, the result code and the returned Intent.
 */
package com.mellario.plugin.api;

import android.content.Intent;

public interface IOnActivityResult {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
