/*
 * Launch screen: if the plugin set is available it starts it and waits until every plugin has
 * started before asking the main UI entry to load; otherwise it shows a toast and finishes three
 * seconds later. onCreate starts the plugins and creates the listener, onResume either proceeds at
 * once or registers the listener, and loadFrame unregisters it before entering. onDestroy
 * unregisters it too.
 */
package com.mellario.appstore.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.mellario.appstore.R;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.pandora.PandoraPluginApplication;
import com.mellario.pandora.signature.PluginDescFileUtil;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

/**
 * 市场的启动界面: 启动市场插件, 全部插件启动后进入市场的主界面
 */
public class LogoActivity extends FragmentActivity {

	private static final String TAG = "LogoActivity";

	private IPluginStateNotify pluginStateListener;

	/** 启动的插件和它所在的插件集 */
	protected String pluginId = "appstore";
	protected String pluginDescFile = "plugin.description";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		if (PluginDescFileUtil.isPluginAvailable(pluginId, this)) {
			PandoraPluginApplication.getApp().startPlugin(pluginDescFile);
			ActivityStack.getActivityStack().setLogoActivity(this);
			// The listener exists only on this branch, so a null listener later means no plugins
			// were started.
			this.pluginStateListener = new IPluginStateNotify() {
				public void notifyStarted(PluginDescription description) {
				}

				// Comes after onResume has registered the listener and plugins finish starting; it
				// enters the main UI.
				public void notifyAllStarted() {
					loadFrame();
				}
			};
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_app, Toast.LENGTH_LONG).show();
			// Sleeps off the main thread so the toast stays visible, then finishes.
			new Thread() {
				public void run() {
					SystemClock.sleep(3000L);
					LogoActivity.this.finish();
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume: if all plugins have already started, enter now; otherwise wait
		// for notifyAllStarted.
		if (this.pluginStateListener != null) {
			PluginStateNotifySupport pss = FeatureRegistryHolder.getFeatureRegisry()
					.queryFeature(PluginStateNotifySupport.class);
			if (pss.isAllPluginsStarted()) {
				loadFrame();
			} else {
				pss.addPluginNotify(this.pluginStateListener);
			}
		}
	}

	private void loadFrame() {
		PluginStateNotifySupport pss = FeatureRegistryHolder.getFeatureRegisry()
				.queryFeature(PluginStateNotifySupport.class);
		// Unregistered first so a later notification doesn't enter a second time.
		pss.removeNotify(this.pluginStateListener);
		IMainUIEntrance mainUIEntrance = FeatureRegistryHolder.getFeatureRegisry()
				.queryFeature(IMainUIEntrance.class);
		// Entry needs the feature to be registered and its checkBeforeEntry to pass; otherwise
		// only a warning is logged and the screen stays.
		if (mainUIEntrance != null && mainUIEntrance.checkBeforeEntry()) {
			mainUIEntrance.loadFrame();
		} else {
			Log.w(TAG, "mainUIEntrance为空或不允许进入");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginStateNotifySupport pss = FeatureRegistryHolder.getFeatureRegisry()
				.queryFeature(PluginStateNotifySupport.class);
		if (pss != null) {
			pss.removeNotify(this.pluginStateListener);
		}
	}
}
