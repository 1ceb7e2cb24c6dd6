/*
 * Splash activity that starts the game-center plugin and hands off to the main UI feature once all
 * plugins have started. onCreate records the Entry extra (default "Entry_Main") and Entry_Data and
 * builds a plugin listener. onResume calls loadFrameWhenReady, which either loads the frame at
 * once or registers that listener for the all-started notification, and onDestroy unregisters it.
 * When the plugin is unavailable, the activity only shows a toast and closes itself after three
 * seconds.
 */
package com.mellario.gamecenter.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.R;
import com.mellario.gamecenter.baseapi.application.IMainUIEntrance;
import com.mellario.gamecenter.dialog.GxbDialog;
import com.mellario.pandora.PandoraPluginApplication;
import com.mellario.pandora.signature.PluginDescFileUtil;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PropertyUtil;

public class GameStoreLogoActivity extends FragmentActivity {

	private static final String TAG = GameStoreLogoActivity.class.getSimpleName();

	private IMainUIEntrance mainUIEntrance;

	private IPluginStateNotify pluginStateListener;

	private String entry;

	private byte[] entryData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (PluginDescFileUtil.isPluginAvailable("gamecenter", this)) {
			PandoraPluginApplication.getApp().startPlugin(
					"gamecenterplugin.description");
			super.onCreate(savedInstanceState);
			ActivityStack.getActivityStack().setLogoActivity(this);
			setContentView(R.layout.logo);
			View view = findViewById(R.id.logo_layout);
			if (!PropertyUtil.isMainGameCenterApk(this)) {
				view.setBackgroundResource(R.drawable.clogo);
			}
			this.entry = getIntent().getStringExtra("Entry");
			if (TextUtils.isEmpty(this.entry)) {
				this.entry = "Entry_Main";
			}
			this.entryData = getIntent().getByteArrayExtra("Entry_Data");
			// Loads the frame once the plugins report all started; it is created only in this
			// branch, so in the unavailable branch loadFrameWhenReady does nothing.
			this.pluginStateListener = new IPluginStateNotify() {
				public void notifyStarted(PluginDescription description) {
					Log.d(TAG, "notifyStarted");
				}

				public void notifyAllStarted() {
					Log.d(TAG, "notifyAllStarted");
					Log.e("hdt", "插件完成启动，再去，加载框架");
					GameStoreLogoActivity.this.mainUIEntrance = FeatureRegistryHolder
							.getFeatureRegisry().queryFeature(
									IMainUIEntrance.class);
					if (GameStoreLogoActivity.this.mainUIEntrance != null) {
						GameStoreLogoActivity.this.mainUIEntrance
								.checkBeforeEntry();
						GameStoreLogoActivity.this.mainUIEntrance.loadFrame(
								GameStoreLogoActivity.this.entry,
								GameStoreLogoActivity.this.entryData);
					} else {
						Log.w("LogoActivity", "mainUIEntrance为空");
					}
				}
			};
			// The dialog appears only when the GXB switch is not set in meta-data and
			// shouldAskManualCheck is false, as on a fresh install where the stored ask version is
			// still -1.
			if (!GameCenterSettings.isGxbDisabled(this)) {
				if (!GameCenterSettings.shouldAskManualCheck(this)) {
					GxbDialog dialog = GxbDialog.newInstance(GameCenterSettings.getAskContent(this));
					dialog.setClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Clicking runs the same entry path as onResume, so the frame loads
							// after the dialog if the plugins are already up.
							GameStoreLogoActivity.this.loadFrameWhenReady();
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog_gxb");
				}
			}
			Log.e("hdt", "logo onCreate:" + getTaskId());
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.logo);
			View view = findViewById(R.id.logo_layout);
			if (!PropertyUtil.isMainGameCenterApk(this)) {
				view.setBackgroundResource(R.drawable.clogo);
			}
			Toast.makeText(getApplicationContext(), R.string.no_app, Toast.LENGTH_LONG).show();
			// Waits on a worker thread, so the toast shows for about three seconds before finish
			// without blocking the main thread.
			new Thread() {
				public void run() {
					SystemClock.sleep(3000L);
					GameStoreLogoActivity.this.finish();
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFrameWhenReady();
		Log.e("hdt", "logo onResume");
	}

	private void loadFrameWhenReady() {
		if (this.pluginStateListener != null) {
			PluginStateNotifySupport stateNotifySupport = FeatureRegistryHolder.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);
			if (stateNotifySupport != null) {
				if (stateNotifySupport.isAllPluginsStarted()) {
					Log.e("hdt", "插件已经启动了，直接加载框架");
					// Any registration from an earlier resume is dropped before loading, so the
					// listener cannot load the frame a second time.
					stateNotifySupport.removeNotify(this.pluginStateListener);
					this.mainUIEntrance = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IMainUIEntrance.class);
					// The feature may be missing even once all plugins have started.
					if (this.mainUIEntrance != null) {
						this.mainUIEntrance.checkBeforeEntry();
						this.mainUIEntrance.loadFrame(this.entry, this.entryData);
					}
				} else {
					// Plugins not all started yet, so the listener's notifyAllStarted does the
					// load later.
					stateNotifySupport.addPluginNotify(this.pluginStateListener);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginStateNotifySupport stateNotifySupport = FeatureRegistryHolder.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);
		if (stateNotifySupport != null) {
			// Unregistering keeps the listener, which holds this activity, from loading a frame
			// after the activity is destroyed.
			stateNotifySupport.removeNotify(this.pluginStateListener);
		}
	}
}
