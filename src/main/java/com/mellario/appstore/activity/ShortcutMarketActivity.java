/*
 * Launch entry that opens the market through a plugin service. onCreate first clears the activity
 * stack, then checks whether the "appstore" plugin is available; if it is not, it shows a toast
 * and finishes. Otherwise it shows the logo layout, requests plugin start, registers itself with
 * ActivityStack and passes its launch intent to IShortCutEnterMarket.enterMarket. That call
 * happens at once when all plugins have already started, or later from a plugin state listener.
 * onDestroy clears the start listener and removes that state listener.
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

public class ShortcutMarketActivity extends FragmentActivity {

	private static final String logTag = ShortcutMarketActivity.class.getName();
	private IShortCutEnterMarket enterMarketService;

	/**
	 * Set only on the deferred path, so it stays null when the market was entered at once;
	 * onDestroy removes this same object.
	 */
	private IPluginStateNotify pluginStateListener;//添加监听
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "Entrying ShortcutMarketActivity");
		// Runs before the availability check, so the stack is cleared even when this activity then
		// finishes with the toast.
		ActivityStack.getActivityStack().finishAll();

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

			Log.w(logTag, "ShortcutMarketActivity onCreate LOGO.."+ getResources().getDisplayMetrics().scaledDensity);
			super.onCreate(savedInstanceState);

			setContentView(R.layout.logo);
			this.context = this;
			PandoraPluginApplication.getApp().startPlugin(
					"plugin.description");
			ActivityStack.getActivityStack().setShortcutActivity(this);

			// Kept in a local so the anonymous listener below can capture it and pass the same
			// launch intent later.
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
				// Deferred path: notifyAllStarted looks the service up again instead of reusing
				// the earlier result, which can be null at this point.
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
			// super.onCreate must still run before finish, because Android requires every onCreate
			// to call it.
			super.onCreate(savedInstanceState);
			Toast.makeText(getApplicationContext(), R.string.no_app, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(" ShortcutMarketActivity", "最近常玩载入frame");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ShortcutMarketActivity", "销毁ShortcutMarketActivity");
		EventBus.getDefault().unregister(this);
		Log.d(logTag, "反注册MainActivityEvent");
		PandoraPluginApplication.getApp().setStartListener(null);

		PluginStateNotifySupport pluginNotifySupport = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(
						PluginStateNotifySupport.class);
		// pluginStateListener is null here when the market was entered at once in onCreate.
		if (pluginNotifySupport != null)
			pluginNotifySupport.removeNotify(pluginStateListener);
		pluginStateListener = null;
	}
}
