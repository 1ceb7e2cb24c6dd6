/*
 * Acts as the Android Application that hosts a plugin container and switches between plugin sets
 * at run time. In the main process, onCreate records which plugin description file to load, tunes
 * the VM heap, makes sure a feature registry exists and subscribes to share events. When the base
 * class builds features, buildCommonFeatures creates one set of shared service instances for
 * plugins, and notifyAllStarted then wires broadcast receivers, the update listener and shortcut
 * support. startPlugin stores a new description file and calls startContainer, which checks the
 * signature and tears down the previous set first. A static appState records progress: onCreate
 * sets 1, initRuntime (called from onCreate in the main process) resets it to 0, and
 * notifyAllStarted sets 2.
 */
package com.mellario.pandora;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mellario.android.download.DownloadImpl;
import com.mellario.android.download.IDownloadProvider;
import com.mellario.android.httpclient.AsyncHttpClient;
import com.mellario.android.httpclient.IHttpClient;
import com.mellario.appstore.baseapi.application.IAppstoreExitSupport;
import com.mellario.appstore.baseapi.event.ShareEvent;
import com.mellario.appstore.baseapi.service.IGetContentResourse;
import com.mellario.appstore.receiver.AppStoreReceiver;
import com.mellario.appstore.service.GetContentResourse;
import com.mellario.appstore.share.ShareCenter;
import com.mellario.appstore.timebomb.ITimeBomb;
import com.mellario.appstore.timebomb.TimeBombService;
import com.mellario.appstore.util.CreateShortCut;
import com.mellario.gamecenter.GameCenterManager;
import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.ShortcutMemoryHelper;
import com.mellario.gamecenter.activity.MyGamesActivity;
import com.mellario.gamecenter.baseapi.event.CreateShortCutEvent;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.gamecenter.receiver.StoreActionReciver;
import com.mellario.gamecenter.service.ResourceIdProvider;
import com.mellario.pandora.event.Marker;
import com.mellario.pandora.shortcut.CreateShortCutSupport;
import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.biz.PandoraPluginUpdateListener;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.api.util.PropertyUtil;
import com.mellario.plugin.impl.FeatureRegistryImpl;
import com.mellario.plugin.impl.PluginApplication;
import com.mellario.plugin.impl.SignatureUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public class PandoraPluginApplication extends PluginApplication {

	private static final String logTag = PandoraPluginApplication.class
			.getSimpleName();

	private final byte[] lock = new byte[0];

	/**
	 * Static, so every instance shares one progress value: 1 during onCreate, 0 after initRuntime
	 * and 2 once notifyAllStarted has finished.
	 */
	private static AtomicInteger appState = new AtomicInteger(0);

	/**
	 * Created once in notifyAllStarted and kept across container restarts;
	 * unregisterPluginSubscribers skips it so its EventBus subscriptions survive a plugin switch.
	 */
	private PluginUpdateChecker updateListener;

	/**
	 * Makes buildCommonFeatures create its service instances once, so every later build hands
	 * plugins the same objects.
	 */
	private boolean featuresBuilt = false;

	// feature instance
	private IHttpClient httpClient;

	private EventBus eventBus;

	/**
	 * Null until the first buildCommonFeatures; stopForRestart dismantles it before each restart.
	 */
	private ITimeBomb timeBomb;

	private IGetContentResourse contentResource;

	private ResourceIdProvider gameCenterContentResource;

	private IDownloadProvider downloadProvider;

	/**
	 * Filled by getPrefs at the start of onCreate; most later readers assume it is already set,
	 * and savePluginDescFile only writes when it is.
	 */
	private SharedPreferences prefs;

	/**
	 * Preference keys: the extraction flag and the versionCode it was done for, read together by
	 * copyPluginsFromAssets.
	 */
	private final String keyUnzip = "unzip";

	private final String keyStoreVersion = "storeversion";
	
	/**
	 * Preference key for the last chosen description file, the fallback that getPluginDescFile
	 * reads after its wait runs out.
	 */
	private final String keyDescFile = "current_plugin_descfile";
	
	private final boolean flagL = false;
	
	private final boolean flagM = true;

	/**
	 * Passed to the logLevel system property in initRuntime.
	 */
	private final String errorLevel = "error";

	private final boolean flagO = false;

	/**
	 * Stays 0 if the package lookup in onCreate fails; it is compared with the stored extraction
	 * version and passed to the update checker and shortcut support.
	 */
	private int versionCode = 0;

	/**
	 * Volatile so a value written by setPluginDescFile on one thread is seen by the polling loop
	 * in getPluginDescFile on another; the empty string means not yet assigned.
	 */
	private volatile String pluginDescFile = "";

	/**
	 * Looked up from the feature registry on each notifyAllStarted and may be null when no plugin
	 * registers it.
	 */
	private IAppstoreExitSupport exitSupport;

	/**
	 * Static queue created lazily by queueBroadcast and emptied by registerStoreReceivers on the
	 * next start.
	 */
	private static Queue<Intent> pendingIntents = null;

	/**
	 * verifySignature accepts a package only when its signature string begins with this prefix.
	 */
	private static String certPrefix = "30820263308201cca00302010202044f";

	private CreateShortCutSupport createShortCutSupport;

	/**
	 * Set by the Marker event while plugin.description is running and consumed by startPlugin on
	 * the next switch, which finishes all activities and clears it.
	 */
	private boolean homeKeyPressed = false;

	/**
	 * Called at the end of each buildCommonFeatures that does not fail.
	 */
	StartListener startListener; 
	
	
	public interface StartListener
	{
		void onStarted();
	}

	private static void setAppState(int state) {
		appState.set(state);
	}

    /**
     * Casts the base class instance, so it is only valid when this class is the running
     * Application.
     */
    public static PandoraPluginApplication getApp() {
    	return (PandoraPluginApplication) getInstance();
    }
	
	public void initRuntime() {
		Log.i(logTag, "Appstore application init..");
		System.setProperty("logLevel", errorLevel);
		System.setProperty("logPath", "");

		try {
			ClassLoader classLoader = getClass().getClassLoader();
			// VMRuntime is reached by reflection because it is not public API; any failure is
			// printed and startup continues with the default heap utilization.
			Class<?> vmRuntimeClass = classLoader.loadClass("dalvik.system.VMRuntime");
			Method getRuntime = vmRuntimeClass.getMethod("getRuntime");
			getRuntime.setAccessible(true);
			Object runtime = getRuntime.invoke(vmRuntimeClass);

			Method setTargetHeapUtilization = runtime.getClass().getMethod("setTargetHeapUtilization",
					float.class);
			setTargetHeapUtilization.setAccessible(true);
			// Asks the VM to keep its heap about 75% full before growing it.
			setTargetHeapUtilization.invoke(runtime, 0.75f);
			System.out.println("已优化Dalvik虚拟机的堆内存分配!");

		} catch (Exception e) {
			e.printStackTrace();
		}

		setAppState(0);
	}

	@Override
	public void onCreate() {
		// Prefs are loaded before anything else so savePluginDescFile below can persist the
		// choice.
		setAppState(1);
		getPrefs(this);
		Log.i(logTag, "Appstore application onCreate..");

		// versionCode is read in every process, though only the main-process path goes on to use
		// it.
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		// Only the main process (name without a colon) starts the container; secondary processes
		// stop after reading versionCode.
		if (!isSeparateProcess()) { // 非sp

			Constants.DEBUG = true;
			initRuntime();
			
			// Only the preference is written here, not pluginDescFile, so the choice reaches
			// getPluginDescFile through its fallback path.
			if (PropertyUtil.isMainSNSApk(this)) {
				savePluginDescFile("moposnsplugin.description");
			} else if (PropertyUtil.isMainGameCenterApk(this)) {
				savePluginDescFile("gamecenterplugin.description");
			}			
			super.onCreate();
			
			// Runs after super.onCreate so that a registry is in place even if the base class did
			// not create one.
			ensureFeatureRegistry();

			adjustFontScale();		
			
			Log.i(logTag, "Start plugin container");

			// shortcutCreator is one of the host subscribers that unregisterPluginSubscribers
			// leaves registered.
			shortcutCreator = new CreateShortCut(this);

			EventBus.getDefault().register(this, ShareEvent.class);

		}

	}
	
	/**
	 * Dividing scaledDensity by fontScale cancels the user's font size setting: density 2.0 with
	 * fontScale 1.3 gives scaledDensity 2.6, which becomes 2.6 / 1.3 = 2.0, so sp sizes render
	 * like dp.
	 */
	private void adjustFontScale(){
		Resources resource=getResources();
		DisplayMetrics dm=resource.getDisplayMetrics();
		float targetDensity=dm.scaledDensity / resource.getConfiguration().fontScale;
		dm.scaledDensity = targetDensity;
		GameCenterManager.getInstance().init(getApplicationContext());
		
	}

	@Override
	public void onTerminate() {

		if (exitSupport != null) {
			exitSupport.kill(null);
			
		 }

		if (exitSupport != null) {
			exitSupport.kill(null);
			
		}

		if (appStoreReceiver != null) {

			unregisterReceiver(appStoreReceiver);
			appStoreReceiver = null;
		}

		// Unregistering this object drops all of its subscriptions at once: ShareEvent, Marker and
		// CreateShortCutEvent.
		EventBus.getDefault().unregister(this);

		super.onTerminate();

	}

	@Override
	protected void copyPluginsFromAssets(boolean forceCopy) {

		// Extraction is skipped only if all three hold: the unzip flag was set before, the stored
		// version equals the current versionCode, and the caller is not forcing it through forceCopy.
		// Upgrading the APK changes versionCode and triggers a fresh extraction.
		if (prefs.getInt(keyUnzip, 0) != 0
				&& prefs.getInt(keyStoreVersion, 0) == versionCode && !forceCopy) {
			Log.d(logTag, "已经解压,并是当前版本，不需要重新解压");
		} else {

			PluginExtractor.installPlugins(this);

			Log.d(logTag, "设置已经解压的flag.当前版本为" + versionCode);
			// The flag and version are written only after installPlugins returns, so an extraction
			// that throws is tried again on the next call.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(keyUnzip, 1);
			editor.putInt(keyStoreVersion, versionCode);
			editor.commit();
		}

	}

	
	@Override
	protected CommonFeature[] buildCommonFeatures() {

        CommonFeature[] retFeature = null;
        try {
        	Log.i(logTag, "start buildCommonFeatures");

			// On a rebuild only the feature array is created again; the services keep their state.
			if (!featuresBuilt) {

				httpClient = new AsyncHttpClient();
				eventBus = EventBus.getDefault();
				timeBomb = new TimeBombService();
				contentResource = new GetContentResourse();
				gameCenterContentResource = new ResourceIdProvider(); 
				downloadProvider = new DownloadImpl(this);
					
				featuresBuilt = true;
			}
			// While the SNS plugin is selected retFeature stays null and none of these services is
			// returned.
			if (!pluginDescFile.equals("moposnsplugin.description")) {

				retFeature = new CommonFeature[]{
						new CommonFeature(IHttpClient.class, httpClient),
						new CommonFeature(EventBus.class, eventBus),
						new CommonFeature(ITimeBomb.class, timeBomb),
						new CommonFeature(IGetContentResourse.class,
								contentResource),
						new CommonFeature(IDownloadProvider.class,
								downloadProvider),
						new CommonFeature(com.mellario.gamecenter.baseapi.application.IGetContentResourse.class,
								gameCenterContentResource) };
			}

			// The registration repeats on every build. EventBus 2.2.1 throws on a second
			// registration, so an earlier one is dropped first.
			eventBus.unregister(this, Marker.class);
			eventBus.register(this, Marker.class);
			
			if (this.startListener != null)
			{
				startListener.onStarted();
			}
			

        }
        catch (Exception e)
        {
        	// Any failure here ends the whole process rather than starting plugins without their
        	// services.
        	Log.e(logTag, "构建CommonFeature失败，退出进程", e);
        	System.exit(0);
        	retFeature = null;
        }

		return retFeature;

	}
    
	public void setStartListener(StartListener listener)
	{
		this.startListener = listener;
	}

	/**
	 * appStoreReceiver gets media, screen, system dialog, battery and time/date/pushBrost
	 * broadcasts; storeActionReceiver gets media, package added/removed, connectivity, screen and
	 * system dialog broadcasts.
	 */
	private void registerMediaReceivers() {

		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media intents carry a file: URI, and a filter without a matching data scheme would not
		// receive them.
		mediaFilter.addDataScheme("file");
		registerReceiver(appStoreReceiver, mediaFilter);

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(appStoreReceiver, screenFilter);
		
		
		registerReceiver(
				appStoreReceiver,
				new IntentFilter(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// Battery changes are sticky, so the receiver gets the last one right after registering.
		registerReceiver(appStoreReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction("pushBrost");
		registerReceiver(appStoreReceiver, intentFilter);

		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package add/remove intents carry a package: URI, so this scheme is needed for the filter
		// to match.
		intentFilter.addDataScheme("package");
	
		final IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// storeActionReceiver must already exist; notifyAllStarted calls registerStoreReceivers,
		// which creates it, before this method.
		registerReceiver(storeActionReceiver,mediaFilter);
		registerReceiver(storeActionReceiver,intentFilter);
		registerReceiver(storeActionReceiver,connectivityFilter);
		registerReceiver(storeActionReceiver,screenFilter);
		registerReceiver(storeActionReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	public void onLowMemory() {

		// maxMemory is in bytes; dividing by 1048576 gives MB, e.g. 134217728 bytes logs 128.0 MB.
		Log.w(logTag, "内存不够了。 maxMemory:" + Runtime.getRuntime().maxMemory()
				/ 1048576.0f + " MB");

		super.onLowMemory();
	}

	private SharedPreferences getPrefs(Context c) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
		}
		return prefs;

	}

    /**
     * Creates the global registry if none is set and registers PluginStateNotifySupport under its
     * canonical name; it runs after super.onCreate and again after each container stop.
     */
    private void ensureFeatureRegistry() {
        IFeatureRegistry featureRegistry = FeatureRegistryHolder.getFeatureRegisry();
        if(featureRegistry == null) {
            featureRegistry = new FeatureRegistryImpl();
            FeatureRegistryHolder.setFeatureRegisry(featureRegistry);
        }
        if(featureRegistry.queryFeature(PluginStateNotifySupport.class) == null) {
            
			featureRegistry.registerFeature(
					PluginStateNotifySupport.class.getCanonicalName(),
					new PluginStateNotifySupport());
        	
		}
    }

	@Override
	public void startContainer() {

		// Debuggable builds skip the signature check; any other build with a mismatching signature
		// returns without starting.
		boolean isDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

		if (!isDebuggable && !verifySignature(this)) {
			Log.i("anquan", "签名验证不符合");
			return;
		}

		// Teardown comes first so a restart does not stack timers, subscribers or handlers on top
		// of the previous set.
		stopForRestart();
		super.startContainer();
	}

	/**
	 * Tears down what the running plugin set was given before the container starts again.
	 */
	void stopForRestart() {
		if (timeBomb != null) {
			Log.d(logTag, "停止所有的定时任务");
			timeBomb.dismantle();
		}

		// Everything is torn down before restarting: timers, the plugins' EventBus subscribers,
		// download handlers and notifications. This keeps a plugin that is switched in from
		// inheriting listeners from the previous one; the host's own subscribers stay.
		unregisterPluginSubscribers(EventBus.getDefault());

		DownloadImpl.unregeditAllHandler();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		super.stopContainer();
		
		// The registry is checked again after stopping so PluginStateNotifySupport is present for
		// the next start.
		ensureFeatureRegistry();
	}

	/**
	 * EventBus 2.2.1 has no unregisterAll: every subscriber it holds but the host's own is
	 * unregistered one by one.
	 */
	@SuppressWarnings("unchecked")
	private void unregisterPluginSubscribers(EventBus bus) {
		try {
			// Reads the bus's private map of subscribers by reflection; if the field cannot be
			// found the error is logged and every subscriber stays registered.
			Field field = EventBus.class.getDeclaredField("typesBySubscriber");
			field.setAccessible(true);
			Map<Object, ?> typesBySubscriber = (Map<Object, ?>) field.get(bus);
			// Iterates over a copy because each unregister removes entries from the live map.
			for (Object subscriber : new ArrayList<Object>(typesBySubscriber.keySet())) {
				if (subscriber != this && subscriber != shortcutCreator && subscriber != updateListener) {
					bus.unregister(subscriber);
				}
			}
		} catch (ReflectiveOperationException e) {
			Log.e(logTag, "无法注销EventBus的订阅者", e);
		}
	}

	@Override
	protected void resetPluginsConfig() {
		// 不检查依赖
		PluginConfig.checkDepsFeature = false;
		// 检查插件更新开关
		PluginConfig.checkPluginUpdate = true;
		Constants.DEBUG = true;

	}

	/**
	 * 判断当前的进程是否是单独分离的进程
	 */
	private boolean isSeparateProcess() {
		// Looks up this process by pid; a process name containing a colon marks a secondary
		// process.
		int pid = android.os.Process.myPid();

		ActivityManager actMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pList = actMgr
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo pInfo : pList) {

			if (pInfo.pid != pid) {
				continue;
			}
			if (pInfo.processName.contains(":")) {
				Log.d(logTag, "sp = " + pInfo.processName);
				return true;
			} else {
				Log.d(logTag, "mp = " + pInfo.processName);
				return false;
			}

		}
		// When no entry matches this pid the process is treated as the main one.
		return false;
	}

	@Override
	public String getPluginDescFile() {

		// Blocks the caller, polling every 100 ms. After the fifth poll (about 500 ms) it takes
		// the stored file, or plugin.description if none was stored; the next poll, about 600 ms
		// in, sees a value and returns it.
		if ("".equals(pluginDescFile)) {

			int i = 0;
			while (true) {
				i++;
				Log.d(logTag, "插件秒为空，等待赋值插件描述文件 " + i);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!"".equals(pluginDescFile)) {
					Log.d(logTag, "获得插件入口名:" + pluginDescFile);
					break;
				} else if (i >= 5) {
					if (prefs != null) {
						pluginDescFile = prefs.getString(keyDescFile, "plugin.description");
					}
					Log.d(logTag, "获得插件入口名超时，从本地获取最近的插件描述文件："+pluginDescFile);
				}
			}
		}
		return pluginDescFile;

	}

	/**
	 * Updates the in-memory value first, then persists it as the fallback for getPluginDescFile.
	 */
	public void setPluginDescFile(String pDescFile) {
		pluginDescFile = pDescFile;

		Log.d(logTag, "插件描述文件赋值成功:" + pDescFile);
		savePluginDescFile(pDescFile);
	}

	
    private CreateShortCut shortcutCreator;
    AppStoreReceiver appStoreReceiver;
    StoreActionReciver storeActionReceiver;

	@Override
	protected void notifyAllStarted() {

		exitSupport = FeatureRegistryHolder.getFeatureRegisry()
				.queryFeature(IAppstoreExitSupport.class);

		// The receivers of an earlier start are let go and built again, so that each broadcast
		// reaches the running set's features once.
		if (appStoreReceiver != null) {
			unregisterReceiver(appStoreReceiver);
			unregisterReceiver(storeActionReceiver);
			storeActionReceiver = null;
		}
		appStoreReceiver = new AppStoreReceiver();
		// Must run before registerMediaReceivers, which registers storeActionReceiver, created
		// here.
		registerStoreReceivers();

		registerMediaReceivers();

		if (updateListener == null) {
			updateListener = new PluginUpdateChecker(versionCode);
		}
		// The same listener is registered again on every start, since stopping the container may
		// have cleared it from the registry.
		FeatureRegistryHolder.getFeatureRegisry().registerFeature(
				PandoraPluginUpdateListener.class,
				updateListener);

		if (createShortCutSupport == null) {
			createShortCutSupport = new CreateShortCutSupport(this, versionCode);
		}

		SharedPreferences.Editor editor = prefs.edit();
		// 第一次启动时间
		long firstBootTime = prefs.getLong("first_boot_time", 0);
		// The first start time is written only once; later starts find a non-zero value and leave
		// it.
		if (firstBootTime == 0) {
			editor.putLong("first_boot_time",
					System.currentTimeMillis());
			editor.commit();
			Log.d(logTag, "写入首次启动时间");
		}

		setAppState(2);
	}

	private void registerStoreReceivers() {

		// Unregister and then register, as in buildCommonFeatures, so a repeated start does not
		// register twice.
		EventBus.getDefault().unregister(this, CreateShortCutEvent.class);
		EventBus.getDefault().register(this, CreateShortCutEvent.class);

		if (storeActionReceiver == null) {
			storeActionReceiver = new StoreActionReciver();
		}

		if (null != pendingIntents) {
			// 检查是否有未处理的广播，有就直接发送
			IStoreActionReceiver storeActionDelegate = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IStoreActionReceiver.class);
			Intent intent = null;
			// poll removes each intent whether or not a delegate exists, so the queue is empty
			// afterwards; the third argument is true unless the push-disable meta flag is set.
			while ((intent = pendingIntents.poll()) != null) {
				Log.i(logTag, "Appstore 发送临时存放广播" + intent.getAction());

				if (storeActionDelegate != null) {
					storeActionDelegate.onReceive(
							getApplicationContext(),
							intent,
							!GameCenterSettings
									.getMetaBoolean(
											getApplicationContext(),
											GameCenterSettings.disablePushKey));

				}
			}

		}

	}

	/**
	 * Holds an intent until the next registerStoreReceivers drains it to the store action
	 * delegate.
	 */
	public void queueBroadcast(Intent intent) {
		if (null == pendingIntents) {
			pendingIntents = new LinkedList<Intent>();
		}
		pendingIntents.add(intent);
	}

	/**
	 * With plugin.description the flag defers finishing activities to the next switch; with
	 * gamecenterplugin.description all activities finish at once.
	 */
	public void onEvent(Marker e) {
		Log.d(logTag, "Pandula container 收到HomeKeyPressedEvent");
		if ("plugin.description".equals(pluginDescFile)) {
			/** 设置home按键标记 */
			homeKeyPressed = true;
		}
		if ("gamecenterplugin.description".equals(pluginDescFile)) {
            ActivityStack.getActivityStack().finishAll();
		}
	}

	/**
	 * Not yet booted with no file: only records it, for a waiting getPluginDescFile. Not booted
	 * with a file: records it and starts unless booting is in progress. Booted: restarts only for
	 * a different file. For example, running plugin.description and asked for
	 * gamecenterplugin.description, it finishes activities if home was pressed, stores the new
	 * file and restarts.
	 */
	public void startPlugin(String pDescFile) {
		
		Log.d(logTag, "devin startPlugin");
		
		if (!PluginUtil.PluginsBooted) {
			if (pluginDescFile.equals("")) {
				setPluginDescFile(pDescFile);
				Log.d(logTag, "LogoActivity setPluginDescFile = "
						+ pluginDescFile);
			} else {
				setPluginDescFile(pDescFile);
				Log.d(logTag, "setPluginDescFile = " + pluginDescFile);
				if (PluginUtil.PluginsBooting) {
					Log.d(logTag,
							"Container is booting, will ignore the startPlugin");
				} else {
					Log.d(logTag, "Starting Plugin from activity");
					startContainer();
				}

			}
		} else {

			if (!pluginDescFile.equals(pDescFile)) {

				Log.d(logTag, "Container Already booted, restart it");

				if (homeKeyPressed) {
					Log.d(logTag, "市场home建，销毁所有的页面");
					ActivityStack.getActivityStack().finishAll();
					homeKeyPressed = false;
				}
				if ("gamecenterplugin.description".equals(pluginDescFile)) {
					ActivityStack.getActivityStack().finishAll();

				}
				
				setPluginDescFile(pDescFile);
				Log.d(logTag, "setPluginDescFile = " + pluginDescFile);
				Log.d(logTag, "Starting container from activity");
				startContainer();

			} else {
				Log.d(logTag, "Same plugin, no need to restart");
			}

		}

	}


	/**
	 * Does nothing while prefs is null, which is only before onCreate has called getPrefs.
	 */
	private void savePluginDescFile(String pDescFile) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(keyDescFile, pDescFile);
			editor.commit();
		}
	}

	/**
	 * Type 0 installs the My Games shortcut and type 1 the logo shortcut, each unless its meta
	 * flag disables it; other types are ignored.
	 */
	public void onEvent(CreateShortCutEvent evt) {
		if (evt != null) {
			if (evt.type == 0
					&& !GameCenterSettings.getMetaBoolean(getApplicationContext(),
							GameCenterSettings.disableMyGameShortcutKey)) {

				ShortcutMemoryHelper.installShortcut(getApplicationContext(),
						MyGamesActivity.class);

			} else if (evt.type == 1
					&& !GameCenterSettings.getMetaBoolean(getApplicationContext(),
							GameCenterSettings.disableLogoShortcutKey)) {

				ShortcutMemoryHelper.installGameCenterShortcut(
						getApplicationContext(),
						com.mellario.gamecenter.activity.GameStoreLogoActivity.class);

			}
		}
	}

	/**
	 * Returns false when no signature can be read, and true only for a signature that starts with
	 * certPrefix.
	 */
	public static boolean verifySignature(Context context) {
		String pkgName = context.getPackageName();
		String sig = SignatureUtil.readByPackageName(context, pkgName);
		if (sig == null) {
			return false;
		} else if (sig != null && sig.startsWith(certPrefix)) {
			return true;
		}
		return false;
	}



	/**
	 * Delivered on the main thread through the ShareEvent registration made in onCreate.
	 */
	public void onEventMainThread(ShareEvent evt) {
		Log.d("KaiTest", "onEventMainThread shareEvent type=" + evt.getType());

		Log.d("----", "devin:ShareEvent"+" type="+evt.getType());
		
		ShareCenter.getInstance(this).share(evt);

	}

}
