package com.mellario.plugin.impl;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;

import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.exception.PluginsBootException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Shadows;

import com.mellario.pandora.SignedPandoraApplication;

/**
 * A PluginApplication that boots on the caller's thread what the run's assets bundle (the
 * stand-in plugins), as a device would past the signature gate.
 */
public class StandInPluginApplication extends PluginApplication {

	/**
	 * Tests set this through describe(). getPluginDescFile and boot both read it.
	 */
	public String descFile = "plugin.description";

	public StandInPluginApplication() {
		// Makes sure a registry exists from construction, before onCreate runs.
		SignedPandoraApplication.ensureRegistry();
	}
	/**
	 * A copy-on-write list and a volatile flag, so a test thread sees updates made on any other
	 * thread.
	 */
	public final List<String> started = new CopyOnWriteArrayList<String>();
	public volatile boolean allStarted;

	@Override
	protected String getPluginDescFile() {
		return descFile;
	}

	@Override
	protected CommonFeature[] buildCommonFeatures() {
		return null;
	}

	@Override
	protected boolean isAsync() {
		// The boot runs on the calling thread, so boot() returns or throws PluginsBootException
		// before the test's next line.
		return false;
	}

	@Override
	protected void copyPluginsFromAssets(boolean forceCopy) {
		try {
			copy("pluginApk", new File(getFilesDir(), "repo"), forceCopy);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Recurses through the asset tree. An asset whose list is empty is treated as a file. For
	 * example, pluginApk/a/1/1.apk becomes files/repo/a/1/1.apk. An existing file is overwritten
	 * only when force is set.
	 */
	private void copy(String asset, File target, boolean force) throws IOException {
		AssetManager assets = getAssets();
		String[] children = assets.list(asset);
		if (children.length == 0) {
			if (force || !target.exists()) {
				// Creates the parent folders for a leaf that has no folder created above it.
				target.getParentFile().mkdirs();
				try (InputStream in = assets.open(asset)) {
					// REPLACE_EXISTING lets a forced copy overwrite an existing file instead of
					// throwing.
					Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return;
		}
		target.mkdirs();
		for (String child : children) {
			copy(asset + "/" + child, new File(target, child), force);
		}
	}

	@Override
	protected void notifyStarted(PluginDescription pluginDescription) {
		// Plugin ids are recorded in start order, which the tests compare.
		started.add(pluginDescription.getPluginId());
	}

	@Override
	protected void notifyAllStarted() {
		allStarted = true;
	}

	public void boot() throws PluginsBootException {
		startPlugins(descFile);
	}

	/** A built stand-in plugin APK: name.apk is signed with the developer key, name-other.apk with another. */
	public static File stubApk(String name) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = StandInPluginApplication.class.getResourceAsStream("/stub-apks.properties")) {
			properties.load(in);
		}
		return new File(properties.getProperty("dir"), name);
	}

	/** Gives the installed package the developer certificate, as a device does for a signed build. */
	public static void signWithDeveloperKey(android.content.Context context) throws IOException {
		// Robolectric's mutable PackageInfo for the package. Changing its signatures changes what
		// later package lookups report.
		PackageInfo info = Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName());
		// Makes the host's certificate the same as the one that signs appstore.apk.
		info.signatures = new Signature[] {
				new Signature(SignatureUtil.getApkSignInfo(stubApk("appstore.apk").getAbsolutePath())) };
	}
}
