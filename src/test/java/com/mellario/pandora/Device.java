package com.mellario.pandora;

import android.preference.PreferenceManager;

import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.biz.ContainerInfo;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.impl.PluginContainer;

import java.io.File;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The app as the tests find it (a JUnit rule): created and refused by the gate, its protocol
 * address pointed at a stand-in server on this machine that serves a folder of its own; boot()
 * starts a plugin set behind the gate the way PluginApplication does once the gate lets it through.
 */
public final class Device extends ExternalResource {

	public PandoraPluginApplication app;
	public StandInServer server;
	public File served;
	private PluginContainer container;

	/**
	 * Each test gets its own temp folder and server, so files served in one test never reach
	 * another.
	 */
	@Override
	protected void before() throws IOException {
		app = (PandoraPluginApplication) RuntimeEnvironment.getApplication();
		served = java.nio.file.Files.createTempDirectory("served").toFile();
		// Set descriptions are served from plugindesc/, where PluginUpdateTest writes
		// plugindesc/<appName>.
		new File(served, "plugindesc").mkdirs();
		server = new StandInServer(served);
		String address = server.url("");
		// The address goes both into the preference and into the static field, so code reading
		// either one reaches this server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("protocol_address", address).commit();
		ContainerInfo.protolAddr = address;
	}

	/**
	 * Steps in order: record the set, extract if not yet done, reset config, build the features,
	 * start. PluginsBooted is set only if start() did not throw.
	 */
	public void boot(String descFile) throws PluginsBootException {
		app.setPluginDescFile(descFile);
		app.copyPluginsFromAssets(false);
		app.resetPluginsConfig();
		// Only notifyAllStarted is passed on to the app. Per-plugin start notices are dropped.
		container = new PluginContainer(app, app.buildCommonFeatures(), new IPluginStateNotify() {
			@Override
			public void notifyStarted(PluginDescription pluginDescription) {
			}

			@Override
			public void notifyAllStarted() {
				app.notifyAllStarted();
			}
		});
		container.start(descFile);
		PluginUtil.PluginsBooted = true;
	}

	/** A set switch as startContainer makes it past the gate: the app tears down, the new set boots. */
	public void switchTo(String descFile) throws PluginsBootException {
		// The old container stops before the app's restart teardown. Then boot() replaces the
		// container field.
		container.stop();
		app.stopForRestart();
		boot(descFile);
	}

	/**
	 * Unchecked: the caller's target type picks F, so a wrong type fails at the caller's
	 * assignment. It returns null when the feature is not registered.
	 */
	public <F> F feature(Class<?> featureClass) {
		return FeatureRegistryHolder.getFeatureRegisry().queryFeature(featureClass);
	}

	/** Runs the main looper until the condition holds or 20 s have passed. */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Wall-clock limit with a 20 ms pause, so the condition is checked at most about 1000
		// times. The looper is idled before each check so posted work can change the result. On
		// timeout it returns false instead of throwing, and callers assert on the result.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Override
	protected void after() {
		// container stays null when a test never called boot().
		if (container != null) {
			container.stop();
		}
		// These statics outlive the test's application, so they are reset here for the next test.
		FeatureRegistryHolder.destory();
		PluginUtil.PluginsBooted = false;
		ContainerInfo.protolAddr = null;
		server.stop();
	}
}
