/*
 * Forwards straight to LogoActivity and finishes at once, so it never shows a view of its own.
 */
package com.mellario.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WonderfulActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("", "WonderfulActivity.");

        super.onCreate(savedInstanceState);

		startActivity(new Intent(this, LogoActivity.class));

		finish();
	}

}
