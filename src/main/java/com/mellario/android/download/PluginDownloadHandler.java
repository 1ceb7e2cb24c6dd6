/*
 * A Handler bound to the caller's Looper, adding no behaviour.
 */
package com.mellario.android.download;

import android.os.Handler;
import android.os.Looper;

public class PluginDownloadHandler extends Handler {
	public PluginDownloadHandler(Looper looper) {
		super(looper);
	}
}
