/*
 * Boots a plugin set and manages its lifetime. The constructor reuses or creates the process-wide
 * feature registry, registers caller-supplied common features and a shared state-notify support,
 * then lets PluginContainerFacade register the core services it looks up right after. start reads
 * a set description, fills the dependency and status tables, initialises API plugins before
 * ordinary ones, notifies listeners, records a boot log and starts a background sweep of the
 * plugin repository. On any failure start tears the registry down, stores the stack trace in the
 * "crash" preferences and rethrows; stop informs an optional container listener and then tears the
 * registry down.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginContainer;
import com.mellario.plugin.api.IPluginContainerListener;
import com.mellario.plugin.api.IPluginDependentManager;
import com.mellario.plugin.api.IPluginFacade;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.api.util.TimeUtil;
import com.mellario.plugin.log.PluginLog;
import com.mellario.plugin.log.PluginLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 插件容器实现,主要用来管理插件的启动，停止等操作
 */
public class PluginContainer implements IPluginContainer {

	private static final String TAG = "PluginContainer";

	/**
	 * Used only for the "crash" SharedPreferences that carry a boot failure from one start to the
	 * next.
	 */
	private final Context context;

	/**
	 * Shared with FeatureRegistryHolder; destroyed both by stop and by a failed start.
	 */
	private IFeatureRegistry featureRegistry;

	/**
	 * Set to null when start fails.
	 */
	private IPluginFacade pluginFacade;

	/**
	 * Set description of the last start; the background deletion thread reads it, so it must be
	 * assigned before notifyContainerStarted runs.
	 */
	private PluginSetDescription pluginSet;

	/**
	 * File name given to start; deleteUnusedPlugin derives the repository name prefix from it.
	 */
	private String currentPluginDesc;

	/**
	 * This and the next two fields are looked up from the registry once the facade has run; each
	 * is null if nothing was registered under its canonical name.
	 */
	private final PluginStatusManager pluginStatusManager;

	private final IPluginDependentManager pluginDependentManager;

	private final PluginInitializer pluginInitializer;

	/**
	 * Common features are registered before the facade runs, so its own registry lookups can
	 * already find them.
	 */
	public PluginContainer(Context context, CommonFeature[] commonFeatures,
			IPluginStateNotify notify) {
		Log.i(TAG, "正在初始化容器......");
		this.context = context;
		// Reuses the registry kept in FeatureRegistryHolder when one exists; otherwise a new one
		// is created, and the facade later stores it in the holder.
		featureRegistry = FeatureRegistryHolder.getFeatureRegisry();
		if (featureRegistry == null) {
			featureRegistry = new FeatureRegistryImpl();
		}
		registerCommonFeature(commonFeatures);

		// 插件启动监听
		PluginStateNotifySupport support = featureRegistry
				.queryFeature(PluginStateNotifySupport.class);
		// Only one support instance lives per registry, so every container built on the same
		// registry adds its notify to that same instance.
		if (support == null) {
			support = new PluginStateNotifySupport();
			featureRegistry.registerFeature(
					PluginStateNotifySupport.class.getCanonicalName(), support);
		}
		// A null notify is allowed and simply not added.
		if (notify != null) {
			support.addPluginNotify(notify);
		}
		// Must run before the three lookups below: initPlugin registers the dependent manager,
		// status manager and PluginInitializer that they expect.
		pluginFacade = new PluginContainerFacade();
		pluginFacade.initPlugin(featureRegistry);
		pluginDependentManager = featureRegistry
				.queryFeature(IPluginDependentManager.class
						.getCanonicalName());
		pluginStatusManager = featureRegistry
				.queryFeature(IPluginStatusManager.class.getCanonicalName());
		pluginInitializer = featureRegistry
				.queryFeature(PluginInitializer.class
						.getCanonicalName());
	}

	@Override
	public void start() {
		// Default set description name; deleteUnusedPlugin maps exactly this name to the prefix
		// "appstore".
		start("plugin.description");
	}

	@Override
	public void start(String setDesFile) {
		Log.i(TAG, "容器正在启动.....");
		Log.i(TAG, "读取的插件描述文件为:" + setDesFile);
		// Stored before parsing so the deletion thread later sees the same name that was read.
		currentPluginDesc = setDesFile;
		try {
			long startTime = System.currentTimeMillis();
			// A null result starts nothing: only a warning is logged, with no notification, boot
			// log or cleanup.
			pluginSet = PluginLocalInfoHandler.getLocalPluginsInfo(setDesFile);
			if (pluginSet != null) {
				// Registered by class so other services can query the current set.
				featureRegistry.registerFeature(PluginSetDescription.class,
						pluginSet);
				// 本地插件描述文件版本
				PluginUtil.PluginDescVersion = pluginSet.getVersion();
				// 本地业务版本
				PluginUtil.bizVersion = pluginSet.getBizVersion();

				// 初始化依赖映射表
				pluginDependentManager.init(pluginSet);
				// 初始化插件状态表
				pluginStatusManager.init(pluginSet);

				// 启动插件
				pluginInitializer.setPluginSetDescription(pluginSet);
				// API plugins are initialised first in array order, then ordinary plugins; both
				// tables above already hold the whole set at this point.
				if (pluginSet.getApiPlugins() != null) {
					for (ApiPluginDescription apiPlDesc : pluginSet
							.getApiPlugins()) {
						long singlePluginStartTime = System.currentTimeMillis();
						// An exception from any plugin ends the loop and jumps to the catch block,
						// so the remaining plugins are not started.
						pluginInitializer.initPlugin(apiPlDesc);
						Log.i(TAG,
								"插件 " + apiPlDesc.getPluginId() + " 启动成功!");
						// 输出单个插件启动花费的时间
						long singlePluginEndTime = System.currentTimeMillis();
						// Per-plugin duration is computed every time but logged only in DEBUG
						// builds.
						long singlePlugintime = TimeUtil
								.calBetweenTime(singlePluginStartTime,
										singlePluginEndTime);
						if (Constants.DEBUG) {
							Log.d(TAG, "插件 " + apiPlDesc.getPluginId()
									+ " 启动花费的时间为" + singlePlugintime + " ms");
						}
					}
				}

				if (pluginSet.getPlugins() != null) {
					for (PluginDescription plugin : pluginSet.getPlugins()) {
						long singlePluginStartTime = System.currentTimeMillis();
						pluginInitializer.initPlugin(plugin);
						Log.i(TAG, "插件 " + plugin.getPluginId() + " 启动成功!");
						// 输出单个插件启动花费的时间
						long singlePluginEndTime = System.currentTimeMillis();
						long singlePlugintime = TimeUtil
								.calBetweenTime(singlePluginStartTime,
										singlePluginEndTime);
						if (Constants.DEBUG) {
							Log.d(TAG, "插件 " + plugin.getPluginId()
									+ " 启动花费的时间为" + singlePlugintime + " ms");
						}
					}
				} else {
					// Warns only when the ordinary plugin array is null; a set holding only API
					// plugins still counts as started.
					Log.w(TAG, "容器没有任何插件");
				}
				Log.i(TAG, "容器启动成功!");
				long endTime = System.currentTimeMillis();
				// 输出启动花费的时间
				long time = TimeUtil.calBetweenTime(startTime, endTime);
				Log.d(TAG, "容器启动花费的时间为" + time + " ms");
				// Besides notifying listeners this also starts the background repository sweep.
				notifyContainerStarted();
				// 记录引导日志
				PluginLogUtil.addLog(new PluginLog().setLogType(
						PluginLog.STARTSUCCEED).setAppPluginVersion(
						pluginSet.getVersion()).setBootTime(time)
						.setDefinedExceptionMessage(getLastBootError()));
				// The previous boot's crash text has just been copied into the log entry through
				// getLastBootError; removing it now means it is reported only once.
				context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().remove("bootCrashMsg").commit();

				PluginLogUtil.notifyLogReady();
			} else {
				Log.w(TAG, "容器没有任何插件描述文件信息");
			}
		} catch (Exception e) {
			Log.e(TAG, "容器启动异常:", e);
			// Tears down everything the constructor set up: registry contents, the holder's
			// reference and the facade.
			featureRegistry.destory();
			FeatureRegistryHolder.destory();
			pluginFacade = null;
			if (context != null) {
				StringBuilder sb = new StringBuilder("");
				StackTraceElement[] stes = e.getStackTrace();
				for (StackTraceElement ste : stes) {
					sb.append("          at ").append(ste.getClassName())
							.append(".java(").append(ste.getMethodName())
							.append(":").append(ste.getLineNumber()).append(")")
							.append("\n");
				}
				SharedPreferences.Editor editor = context.getSharedPreferences("crash",
						Context.MODE_PRIVATE).edit();
				editor.putString("bootCrashMsg", sb.toString());
				// commit writes synchronously, so the text is stored before the exception leaves
				// start.
				editor.commit();
			}
			// 不受方法声明限制地抛出启动异常
			throw rethrow(new PluginsBootException(e));
		}
	}

	@Override
	public void stop() {
		// The listener is told first, while the registry is still intact, so it can still query
		// services during onDestory.
		IPluginContainerListener listener = featureRegistry
				.queryFeature(IPluginContainerListener.class);
		if (listener != null) {
			listener.onDestory();
		}
		featureRegistry.destory();
		FeatureRegistryHolder.destory();
		Log.i(TAG, "容器正在关闭......");
	}

	// 启动成功通知
	private void notifyContainerStarted() {
		// The support is registered in the constructor, so the else branch is reached only when
		// the registry no longer holds it.
		PluginStateNotifySupport support = featureRegistry
				.queryFeature(PluginStateNotifySupport.class);
		if (support != null) {
			if (Constants.DEBUG) {
				Log.i(TAG, "通知容器启动成功");
			}
			support.notifyAllStarted();
		} else {
			if (Constants.DEBUG) {
				Log.i(TAG, "没有对应的容器启动成功通知实现，忽略！");
			}
		}
		// Runs after listeners are notified, on every successful start.
		deleteUnusedPlugin();
	}

	/**
	 * Returns an empty string when no earlier boot failure was stored.
	 */
	private String getLastBootError() {
		return context.getSharedPreferences("crash", Context.MODE_PRIVATE)
				.getString("bootCrashMsg", "");
	}

	/**
	 * 注册公共服务组件
	 */
	private void registerCommonFeature(CommonFeature[] commonFeatures) {
		// A null or empty array registers nothing; each entry is registered under its
		// getFeatureClass key.
		if (commonFeatures != null && commonFeatures.length > 0) {
			for (CommonFeature feature : commonFeatures) {
				featureRegistry.registerFeature(feature.getFeatureClass(),
						feature.getFeature());
				if (Constants.DEBUG) {
					Log.i(TAG,
							"正在注册CommonFeature: "
									+ feature.getFeatureClass());
				}
			}
		}
	}

	/**
	 * On a new thread, deletes repository entries of this set that the current description no
	 * longer lists, and every version directory except the described one.
	 */
	private void deleteUnusedPlugin() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Prefix is "appstore" for the default file name, otherwise the text before the
				// first "plugin.description"; for example "biz_plugin.description" gives "biz_".
				String prefix = "";
				if ("plugin.description".equals(currentPluginDesc)) {
					prefix = "appstore";
				} else {
					prefix = currentPluginDesc.substring(0,
							currentPluginDesc.indexOf("plugin.description"));
				}
				Log.i(TAG, "检查删除不用的插件版本");
				List<PluginDescription> list = new ArrayList<PluginDescription>();
				if (pluginSet.getApiPlugins() != null
						&& pluginSet.getApiPlugins().length > 0) {
					Collections.addAll(list, pluginSet.getApiPlugins());
				}
				if (pluginSet.getPlugins() != null
						&& pluginSet.getPlugins().length > 0) {
					Collections.addAll(list, pluginSet.getPlugins());
				}
				File repo = new File(PluginUtil.getPluginRepoPath());
				File[] fs = repo.listFiles();
				// Description files and entries whose name lacks the prefix are skipped, so
				// plugins belonging to other sets stay untouched.
				for (File f : fs) {
					if (f.getName().contains("plugin.description")) {
						continue;
					}
					if (!f.getName().contains(prefix)) {
						Log.d(TAG, "非该插件路径，忽略 " + f.getName());
						continue;
					}
					boolean isExist = false;
					for (PluginDescription pd : list) {
						// A directory is kept only if its name equals a described plugin ID
						// exactly; within it, every child whose name differs from the described
						// version as text is deleted, so version 3 keeps "3" and removes "2".
						if (pd.getPluginId().equals(f.getName())) {
							isExist = true;
							File[] versionDirs = f.listFiles();
							for (File versionDir : versionDirs) {
								if (!versionDir.getName().equals(
										pd.getVersion() + "")) {
									if (Constants.DEBUG) {
										Log.i(TAG, "准备删除不用的插件版本"
												+ versionDir.getAbsolutePath());
									}
									deleteDir(versionDir);
								}
							}
							break;
						}
					}
					// An entry of this set matching no described plugin is removed completely.
					if (!isExist) {
						if (Constants.DEBUG) {
							Log.i(TAG, "准备删除不用的插件" + f);
						}
						deleteDir(f);
					}
				}
			}
		}).start();

	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory; a failure is only
	 * logged in DEBUG builds and does not stop deletion of sibling entries.
	 */
	private void deleteDir(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				if (file.delete()) {
					if (Constants.DEBUG) {
						Log.i(TAG, "成功删除" + file.getAbsolutePath());
					}
				} else {
					if (Constants.DEBUG) {
						Log.e(TAG, "删除失败" + file.getAbsolutePath());
					}
				}
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteDir(files[i]);
				}
				if (file.delete()) {
					if (Constants.DEBUG) {
						Log.i(TAG, "成功删除" + file.getAbsolutePath());
					}
				} else {
					if (Constants.DEBUG) {
						Log.e(TAG, "删除失败" + file.getAbsolutePath());
					}
				}
			}
		} else {
			if (Constants.DEBUG) {
				Log.i(TAG, "所删除的文件不存在" + file.getAbsolutePath());
			}
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler lets start throw the
	 * wrapped exception without declaring it; the erased cast lets the original object pass
	 * through unchanged, and the RuntimeException return type allows writing "throw rethrow(...)",
	 * although the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
