/*
 * Base Application that boots the plugin container when the process starts. onCreate runs
 * setConfiguration, starts a background HandlerThread, and then calls startContainer. In async
 * mode, the default, a message on that thread prepares the repo directory, copies plugins from
 * assets, builds a PluginContainer with the subclass's common features and starts it. The static
 * PluginUtil.PluginsBooting and PluginsBooted flags block a concurrent or repeated boot. A
 * PluginsBootException makes it recopy assets with overwrite and retry the boot. Container
 * callbacks and the final failure notice are posted to the main-thread handler.
 */
package com.mellario.plugin.impl;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.IPluginContainer;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;

/**
 * <p>
 * 功能描述 : 插件启动App类
 */
public abstract class PluginApplication extends Application {

	private static final String TAG = PluginApplication.class.getSimpleName();

	/**
	 * Set in the constructor; getInstance throws until the application object exists.
	 */
	private static PluginApplication instance;
	/**
	 * Created while the application is being constructed, so it is bound to the main looper. The
	 * posted callbacks depend on this to reach the main thread.
	 */
	private final Handler handler = new Handler();
	private final HandlerThread handlerThread = new HandlerThread(
			PluginApplication.class.getCanonicalName());

	protected IPluginContainer container;

	public PluginApplication() {
		instance = this;
	}

	/**
	 * 获取Application实例
	 */
	public static final PluginApplication getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Application 尚未创建");
		}
		return instance;
	}

	/**
	 * 停止插件
	 */
	public synchronized void stopContainer() {
		if (container != null) {
			container.stop();
			container = null;
			// Clearing PluginsBooted allows a later startContainer call to boot again.
			PluginUtil.PluginsBooted = false;
		} else {
			Log.d(TAG, "容器为空，无需关闭");
		}
	}

	private int bootErrorCount = 0;

	/**
	 * 启动插件
	 */
	public synchronized void startContainer() {
		Log.d(TAG, "进入startContainer");

		// In synchronous mode this method does nothing, and the subclass has to call startPlugins
		// itself.
		if (isAsync()) {
			if (Constants.DEBUG) {
				Log.i(TAG, "异步启动插件 ");
			}
			if (PluginUtil.PluginsBooting || PluginUtil.PluginsBooted) {
				Log.i(TAG, "插件正在启动或启动成功");
				return;
			}

			Log.d(TAG, "handlerThread start。。。");
			// Runs on handlerThread's looper, so handlerThread must already be started, as
			// onCreate does before calling startContainer.
			final Handler bootHandler = new Handler(handlerThread.getLooper()) {

				@Override
				public void handleMessage(Message msg) {

					Log.d(TAG, "进入handlerThread handleMessage");
					// The flags are checked again here because startContainer's check and this
					// message run on different threads at different times.
					if (PluginUtil.PluginsBooting || PluginUtil.PluginsBooted) {
						Log.i(TAG, "handleMessage 插件正在启动或启动成功");
						return;
					}
					PluginUtil.PluginsBooting = true;
					try {
						final String specialDescFile = getPluginDescFile();
						// 启动插件
						startPluginsInternal(specialDescFile);
					} catch (PluginsBootException e) {
						Log.e(TAG, "插件容器启动异常，将自动重新解压:", e);
						// 异常处理，立即止损，重新解压并重新启动
						copyPluginsFromAssets(true);
						if (container != null) {
							container.stop();
						}
						container = null;

						// The count starts at 0 and retries while it is at most 3. Attempts one to
						// four fail and retry, the fifth failure goes to notifyStartFailed, so
						// there are five attempts in all.
						if (bootErrorCount <= 3) {
							bootErrorCount++;
							Log.e(TAG, "插件容器启动异常，尝试重新加载");
							// Booting is cleared before resending; otherwise the guard at the top
							// of handleMessage would drop the retry message.
							PluginUtil.PluginsBooting = false;
							// 再次启动容器
							sendEmptyMessage(0);
						} else {
							Log.e(TAG, "插件容器启动异常超过重试次数");
							PluginUtil.PluginsBooting = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 通知失败
									notifyStartFailed();
								}
							});
						}
						return;
					}
					// 设置插件启动成功通知
					PluginUtil.PluginsBooted = true;
					// Booted is set before Booting is cleared, so the guard never sees both flags
					// false after a successful boot.
					PluginUtil.PluginsBooting = false;
					Log.e(TAG, "插件容器启动成功");
				}
			};
			bootHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onCreate() {
		// 配置
		setConfiguration();

		// setConfiguration runs before super.onCreate and before any boot work.
		super.onCreate();

		handlerThread.start();

		// 启动容器
		startContainer();
	}

	/**
	 * 描述文件路径
	 */
	protected abstract String getPluginDescFile();

	/**
	 * 构建公共的Features,即在宿主程序中已经定义或者是需要通过外部提供的Features
	 */
	protected abstract CommonFeature[] buildCommonFeatures();

	/**
	 * 将assets中的插件资源文件复制到文件系统中
	 * <p>
	 * 当forceCopy为true时，文件会被强制覆盖
	 *
	 * @param forceCopy
	 */
	protected abstract void copyPluginsFromAssets(boolean forceCopy);

	/**
	 * 重置配置信息，在创建插件容器之前调用
	 */
	protected void resetPluginsConfig() {

	}

	/**
	 * 插件启动成功通知
	 *
	 * @param pluginDescription
	 */
	protected void notifyStarted(PluginDescription pluginDescription) {

	}

	/**
	 * 插件全部启动成功通知
	 */
	protected void notifyAllStarted() {

	}

	/**
	 * 重新多次启动失败
	 */
	protected void notifyStartFailed() {

	}

	/**
	 * 是否为异步加载，如果返回true，则异步加载，否则同步加载
	 * <p>
	 * 默认返回为true，请根据所需要的应用场景进行覆盖
	 */
	protected boolean isAsync() {
		return true;
	}

	/**
	 * 可以在启动插件容器之前设置一些配置
	 */
	protected void setConfiguration() {

	}

	/**
	 * 同步加载的时候，可以用此方法来启动插件
	 *
	 * @param specialDescFile
	 * @throws PluginsBootException
	 */
	protected final void startPlugins(String specialDescFile)
			throws PluginsBootException {
		// Calling this in async mode is rejected, so only one of the two boot paths is ever used.
		if (isAsync()) {
			throw new PluginsBootException(
					"当前是异步加载模式，同步加载请覆盖isAsync()方法并返回false");
		}

		startPluginsInternal(specialDescFile);
	}

	private final void startPluginsInternal(String specialDescFile)
			throws PluginsBootException {

		// 生成repository路径
		final String repoPath = getFilesDir().getAbsoluteFile()
				+ File.separator + "repo";
		// The repo directory sits under the app's internal files directory.
		File file = new File(repoPath);
		if (!file.exists()) {
			file.mkdir();
		}
		// A non-forced copy runs on every boot; only the failure path forces an overwrite.
		copyPluginsFromAssets(false);

		// 重置配置信息
		resetPluginsConfig();

		// 容器
		container = new PluginContainer(this, buildCommonFeatures(),
				new IPluginStateNotify() {

					@Override
					public void notifyStarted(
							final PluginDescription pluginDescription) {
						// 保证方法在主线程中执行
						handler.post(new Runnable() {
							@Override
							public void run() {
								PluginApplication.this
										.notifyStarted(pluginDescription);
							}
						});
					}

					@Override
					public void notifyAllStarted() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								PluginApplication.this.notifyAllStarted();
							}
						});
					}
				});
		// container is assigned before start, so if start throws, the async catch block can stop
		// the partly started container.
		container.start(specialDescFile);
	}
}
