/*
 * Contract for the main UI entry: a check before entering, a logo view built from a Context, and
 * frame loading.
 */
package com.mellario.appstore.baseapi.application;

import android.content.Context;
import android.view.View;

public interface IMainUIEntrance {

	boolean checkBeforeEntry();

	public View getLogo(Context context);

	public void loadFrame();
}
