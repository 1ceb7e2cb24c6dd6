/*
 * Short-lived My Games screen that shows a game-center item, opens the main UI at "goto_MyGames"
 * once the plugins are ready, and frees memory in the background at most once a minute. onCreate
 * starts the plugin, builds the view, decides whether a plugin listener exists, creates pauseLock
 * and may start the memory thread; onResume then calls enterMainFrame. The memory thread waits on
 * pauseLock, and onPause notifies and clears it. onPause also finishes the activity, so the screen
 * closes whenever it leaves the foreground.
 */
package com.mellario.gamecenter.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.R;
import com.mellario.gamecenter.ShortcutMemoryHelper;
import com.mellario.gamecenter.baseapi.application.IMainUIEntrance;
import com.mellario.pandora.PandoraPluginApplication;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import java.text.DecimalFormat;

public class MyGamesActivity extends FragmentActivity{
	
	public static final String TAG = MyGamesActivity.class.getName();
	
	private IMainUIEntrance mainUIEntrance;
	
	private IPluginStateNotify pluginStateListener;
	
	/**
	 * Shared and static, but used only inside runnables posted to the main looper, so all its
	 * calls stay on one thread.
	 */
	private static final DecimalFormat sizeFormat = new DecimalFormat("0.0");

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		PandoraPluginApplication.getApp().startPlugin("gamecenterplugin.description");
		super.onCreate(savedInstanceState);
		ActivityStack.getActivityStack().push(this);
		setContentView(R.layout.mygames);
		
		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.mygames_titlebar_pb);
		LinearLayout myGamesLayout = (LinearLayout)findViewById(R.id.mygames_ll);
		
		//创建一个游戏中心按钮
		RelativeLayout gameCenterLayout = (RelativeLayout)LayoutInflater.from(MyGamesActivity.this).inflate(R.layout.mygames_item, null);
		ImageView gameCenterIcon = (ImageView)gameCenterLayout.findViewById(R.id.icon_iv);
		gameCenterIcon.setBackgroundResource(R.drawable.icon_bg);
		gameCenterIcon.setImageResource(R.drawable.sky_mobi);
		gameCenterIcon.setScaleType(ImageView.ScaleType.CENTER);
		myGamesLayout.addView(gameCenterLayout);
		
		gameCenterLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the splash activity in a new task, passing "Entry_MyGames" as its Entry
				// extra.
				Intent intent = new Intent(MyGamesActivity.this, GameStoreLogoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Entry", "Entry_MyGames");
				startActivity(intent);
			}
		});
		
		View leaveView = findViewById(R.id.mygames_left_rl);
		leaveView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A listener is made only when GXB is disabled or shouldAskManualCheck is true; otherwise
		// the progress bar is hidden, and with no listener enterMainFrame does nothing.
		if (!GameCenterSettings.isGxbDisabled(this)) {
			if (!GameCenterSettings.shouldAskManualCheck(this)) {
				progressBar.setVisibility(View.GONE);
			} else {
				createPluginListener();
			}
		} else {
			createPluginListener();
		}
		
		// Created before the memory thread starts, so the thread finds a lock unless onPause has
		// already run.
		pauseLock = new Object();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		long memoryClearTime = sharedPreferences.getLong(
				"memory_clear_time", 0);
		long timeInterval = System.currentTimeMillis()
				- memoryClearTime;
		// At most one clean per 60 s: a stored time 45 s ago gives 45000 and skips it, while the
		// default 0 always passes. The new time is saved before the thread starts.
		if (timeInterval >= 60000L) {
			//重置清理内存的时间
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("memory_clear_time",
					System.currentTimeMillis());
			editor.commit();
			new Thread() {
				public void run() {
					// 清理内存
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					final double availableMemoryMb = ShortcutMemoryHelper
							.clearMemory(am);
					long startTime = System.currentTimeMillis();
					// 等待页面暂停
					final Object lock = pauseLock;
					if (lock != null) {
						try {
							synchronized (lock) {
								// onPause clears pauseLock under this lock, so a pause that came
								// first is not waited for.
								if (pauseLock != null) {
									lock.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Keeps the two memory readings at least 2 s apart: if the pause came 500 ms
					// after clearing, the thread sleeps 1500 ms; if the wait took longer, it does
					// not sleep.
					long sleepTime = 2000 + startTime
							- System.currentTimeMillis();

					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}
					final double availableMemoryMbAfter = ShortcutMemoryHelper
							.getAvailableMemoryMb(am);
					// Toasts need the main thread, so the result is posted to the main looper and
					// shown with the application context, since the activity may already be
					// finished.
					Handler mainHandler = new Handler(
							Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						public void run() {
							// Only a gain above 1 MB is reported as freed: with 500.0 before,
							// 512.4 after shows 12.4M cleaned, while 500.6 after shows the
							// available 500.6M instead.
							if (availableMemoryMbAfter - availableMemoryMb > 1) {
								Toast.makeText(
										getApplicationContext(),
										"为您清理"
												+ sizeFormat
														.format(availableMemoryMbAfter
																- availableMemoryMb)
												+ "M内存", Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"已清理，可用内存:"
												+ sizeFormat
														.format(availableMemoryMbAfter)
												+ "M", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
				}
			}.start();
		}
	}

	
	/**
	 * Only builds the listener; enterMainFrame registers it when the plugins have not all started
	 * yet.
	 */
	private void createPluginListener() {
		Log.d(TAG, "MyGames startApp");
		pluginStateListener = new IPluginStateNotify() {
			public void notifyStarted(PluginDescription description) {
				
			}
			
			public void notifyAllStarted() {
				Log.d(TAG, "notifyAllStarted");
				MyGamesActivity.this.mainUIEntrance = FeatureRegistryHolder
						.getFeatureRegisry().queryFeature(IMainUIEntrance.class);
				if(MyGamesActivity.this.mainUIEntrance != null){
					MyGamesActivity.this.mainUIEntrance.loadFrame("goto_MyGames", null);
				} else{
					Log.w("LogoActivity", "mainUIEntrance为空");
				}
			}
		};
	}
	
	
	private void enterMainFrame() {
		if(pluginStateListener != null){
			PluginStateNotifySupport stateNotifySupport = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);
			if(stateNotifySupport != null){
				if(stateNotifySupport.isAllPluginsStarted()){
					mainUIEntrance = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(IMainUIEntrance.class);
					if (mainUIEntrance != null) {
						mainUIEntrance.checkBeforeEntry();
						mainUIEntrance.loadFrame("goto_MyGames", null);
					}
				} else{
					stateNotifySupport.addPluginNotify(pluginStateListener);
				}
			} 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		enterMainFrame();
	}
	
	Object pauseLock = null;

	@Override
	protected void onPause() {
		try {
			synchronized (pauseLock) {
				pauseLock.notify();
				// When the field is already null, synchronized throws a NullPointerException,
				// which the catch ignores.
				pauseLock = null;
			}
		} catch (Exception e) {
		}
		super.onPause();
		// Finishing on every pause means this screen never returns from the background.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getActivityStack().remove(this);
		PluginStateNotifySupport stateNotifySupport = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);
		if(stateNotifySupport != null){
			// Unregisters the listener so it cannot call loadFrame after the activity is gone.
			stateNotifySupport.removeNotify(pluginStateListener);
		}
	}
	
}
