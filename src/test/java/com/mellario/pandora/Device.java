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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The app as the tests find it: created and refused by the gate, its protocol address pointed at
 * a stand-in server on this machine; boot() starts a plugin set behind the gate the way
 * PluginApplication does once the gate lets it through.
 */
public final class Device {

	public final PandoraPluginApplication app;
	public final StandInServer server;
	public final File served;
	private PluginContainer container;

	public Device(File folder) throws IOException {
		app = (PandoraPluginApplication) RuntimeEnvironment.getApplication();
		served = folder;
		new File(folder, "plugindesc").mkdirs();
		server = new StandInServer(folder);
		String address = server.url("");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("protocol_address", address).commit();
		ContainerInfo.protolAddr = address;
	}

	public void boot(String descFile) throws PluginsBootException {
		app.setPluginDescFile(descFile);
		app.copyPluginsFromAssets(false);
		app.resetPluginsConfig();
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

	public <F> F feature(Class<?> featureClass) {
		return FeatureRegistryHolder.getFeatureRegisry().queryFeature(featureClass);
	}

	/** Runs the main looper until the condition holds or 20 s have passed. */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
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

	public void shutDown() {
		if (container != null) {
			container.stop();
		}
		FeatureRegistryHolder.destory();
		PluginUtil.PluginsBooted = false;
		ContainerInfo.protolAddr = null;
		server.stop();
	}
}
