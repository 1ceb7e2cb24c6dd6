/*
 * Launch entry that opens the market through a plugin service, registering itself with
 * ActivityStack.setShortcutActivity1. When the "appstore" plugin is unavailable, it shows a toast
 * and finishes without touching the stack. Otherwise it requests plugin start, clears the activity
 * stack, registers itself and passes its launch intent to IShortCutEnterMarket.enterMarket. That
 * call happens either at once, when all plugins have started, or from a listener once they have.
 * onDestroy undoes both listener registrations made in onCreate.
 */
package com.mellario.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.mellario.appstore.R;
import com.mellario.appstore.baseapi.application.IShortCutEnterMarket;
import com.mellario.pandora.PandoraPluginApplication;
import com.mellario.pandora.signature.PluginDescFileUtil;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import de.greenrobot.event.EventBus;

public class ShortcutMarketActivity1 extends FragmentActivity {

	private static final String logTag = ShortcutMarketActivity1.class
			.getName();
	private IShortCutEnterMarket enterMarketService;

	/**
	 * Non-null only when entry was deferred; it is the object onDestroy hands to removeNotify.
	 */
	private IPluginStateNotify pluginStateListener;//添加监听
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "Entrying ShortcutMarketActivity");

		if (PluginDescFileUtil.isPluginAvailable("appstore", this)) {
			// The listener only logs; onDestroy sets it back to null.
			PandoraPluginApplication.getApp().setStartListener(
					new PandoraPluginApplication.StartListener() {
						@Override
						public void onStarted() {
							Log.d(logTag, "注册MainActivityEvent");

						}
					});

			try {
				// Cancels the user's font scale: scaledDensity ends equal to the density, however
				// often the entry is launched. This must run before super.onCreate so that inflated
				// views use the adjusted value.
				getResources().getDisplayMetrics().scaledDensity = getResources()
						.getDisplayMetrics().density;
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.w(logTag, "ShortcutMarketActivity1 onCreate LOGO.."+ getResources().getDisplayMetrics().scaledDensity);
			super.onCreate(savedInstanceState);

			this.context = this;
			PandoraPluginApplication.getApp().startPlugin(
					"plugin.description");
			// Runs only on the available path, after the plugin start request and before this
			// activity is handed to setShortcutActivity1.
			ActivityStack.getActivityStack().finishAll();
			ActivityStack.getActivityStack().setShortcutActivity1(this);

			// Captured by the anonymous listener, so the deferred call receives the same launch
			// intent.
			Intent intent = this.getIntent();
			PluginStateNotifySupport pluginNotifySupport = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(
							PluginStateNotifySupport.class);
			enterMarketService = FeatureRegistryHolder.getFeatureRegisry()
					.queryFeature(IShortCutEnterMarket.class);
			// Without the notify support the branch below runs, and it then adds no listener.
			if (pluginNotifySupport != null && pluginNotifySupport.isAllPluginsStarted()) {
				if (enterMarketService != null)
					enterMarketService.enterMarket(context, intent);
			} else {
				// The service is looked up again inside notifyAllStarted, because the earlier
				// lookup may have left enterMarketService null.
				this.pluginStateListener = new IPluginStateNotify() {

					@Override
					public void notifyStarted(PluginDescription pluginDesc) {
					}

					@Override
					public void notifyAllStarted() {
						enterMarketService = FeatureRegistryHolder
								.getFeatureRegisry().queryFeature(
										IShortCutEnterMarket.class);
						if (enterMarketService != null) {
							Log.d("", "logstart1==");
							enterMarketService.enterMarket(context, intent);
						}
					}
				};
				if (pluginNotifySupport != null)
					pluginNotifySupport.addPluginNotify(pluginStateListener);
			}

		} else {
			// Android requires super.onCreate even when the activity finishes at once.
			super.onCreate(savedInstanceState);
			Toast.makeText(getApplicationContext(), R.string.no_app, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ShortcutMarketActivity1", "销毁 ShortcutMarketActivity1");
		EventBus.getDefault().unregister(this);
		Log.d(logTag, "反注册MainActivityEvent");
		PandoraPluginApplication.getApp().setStartListener(null);

		PluginStateNotifySupport pluginNotifySupport = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(
						PluginStateNotifySupport.class);
		// This may pass null when the market was entered immediately and no listener was created.
		if (pluginNotifySupport != null)
			pluginNotifySupport.removeNotify(pluginStateListener);
		pluginStateListener = null;
	}

}
