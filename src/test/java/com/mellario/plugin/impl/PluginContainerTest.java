package com.mellario.plugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.gamecenter.baseapi.service.IClickService;
import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.activity.SingleTopShardActivity;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.plugin.FrameFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPluginApplication.class)
public class PluginContainerTest {

	/**
	 * The %s fills deptsFeature, so String.format(APPSTORE, "") declares no dependency. Tests
	 * rename the plugin by replacing "\"appstore\"" with another quoted id. The entrance value is
	 * standin.plugin.appstore.AppStorePlugin, which has no quote next to "appstore", so the
	 * replace leaves it untouched.
	 */
	private static final String APPSTORE = "{\"pluginId\":\"appstore\",\"version\":1,\"entrance\":"
			+ "\"standin.plugin.appstore.AppStorePlugin\",\"capability\":[\"standin.plugin.FrameFragment\","
			+ "\"com.mellario.appstore.baseapi.application.IMainUIEntrance\"],\"deptsFeature\":[%s]}";
	/**
	 * Has no deptsFeature, and the first test lists it under apiPlugins. Its IClickService
	 * capability is the feature that the app-store description depends on.
	 */
	private static final String GAMECENTER = "{\"pluginId\":\"gamecenter\",\"version\":1,\"entrance\":"
			+ "\"standin.plugin.gamecenter.GameCenterPlugin\",\"capability\":["
			+ "\"com.mellario.gamecenter.baseapi.service.IClickService\"]}";

	private StandInPluginApplication app;

	@Before
	public void setUp() throws IOException {
		// Robolectric built this application from the @Config annotation, so the cast holds.
		app = (StandInPluginApplication) RuntimeEnvironment.getApplication();
		// Gives the host package the certificate that appstore.apk is signed with. appstore.apk
		// then passes the signature check, and appstore-other.apk is refused in the signature
		// test.
		StandInPluginApplication.signWithDeveloperKey(app);
	}

	@After
	public void tearDown() {
		// The container is stopped before the registry holder is cleared. Both hold static state
		// that would otherwise carry over into the next test.
		app.stopContainer();
		FeatureRegistryHolder.destory();
	}

	/** Puts a stand-in plugin APK into the repository under another plugin id. */
	private void install(String pluginId, String apk) throws IOException {
		// For example, install("appstoredeps", "appstore.apk") gives
		// files/repo/appstoredeps/1/1.apk. The folder "1" matches the "version":1 that both
		// templates declare.
		File version = new File(app.getFilesDir(), "repo/" + pluginId + "/1");
		version.mkdirs();
		// Files.copy with no options throws if 1.apk already exists, so each test installs each id
		// only once.
		Files.copy(StandInPluginApplication.stubApk(apk).toPath(), new File(version, "1.apk").toPath());
	}

	private void describe(String name, String json) throws IOException {
		File repo = new File(app.getFilesDir(), "repo");
		repo.mkdirs();
		Files.write(new File(repo, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
		// boot() passes descFile to startPlugins, so the next boot reads this file. Calling
		// describe again with the same name overwrites the file.
		app.descFile = name;
	}

	@Test
	public void bootsApiPluginThenDependentPluginAndTellsListeners() throws Exception {
		install("gamecenterapi", "gamecenter.apk");
		install("appstoredeps", "appstore.apk");
		// The ids are renamed to match the repo folders installed just above. appstoredeps depends
		// on IClickService, which only gamecenterapi gives.
		describe("testplugin.description", "{\"version\":3,\"apiPlugins\":["
				+ GAMECENTER.replace("\"gamecenter\"", "\"gamecenterapi\"") + "],\"plugins\":["
				+ String.format(APPSTORE, "\"com.mellario.gamecenter.baseapi.service.IClickService\"")
						.replace("\"appstore\"", "\"appstoredeps\"") + "]}");

		app.boot();
		// Runs whatever the boot posted to the main looper before the assertions read the listener
		// state.
		ShadowLooper.idleMainLooper();

		// The API plugin must start before the plugin that depends on it.
		assertEquals(java.util.Arrays.asList("gamecenterapi", "appstoredeps"), app.started);
		assertTrue(app.allStarted);
		assertNotNull(FeatureRegistryHolder.getFeatureRegisry().queryFeature(IMainUIEntrance.class));
		assertNotNull(FeatureRegistryHolder.getFeatureRegisry().queryFeature(IClickService.class));
		// The dependent plugin's class loader has the API plugin's class loader as its parent.
		assertSame(IPluginClassLoader.HOLDER.getImpl("gamecenterapi").getSelf(),
				IPluginClassLoader.HOLDER.getImpl("appstoredeps").getSelf().getParent());
	}

	@Test
	public void missingDependencyFeatureFailsTheBoot() throws Exception {
		install("appstoremissing", "appstore.apk");
		// No plugin gives com.example.Missing, so the dependency cannot be met.
		describe("testplugin.description", "{\"version\":1,\"plugins\":["
				+ String.format(APPSTORE, "\"com.example.Missing\"").replace("\"appstore\"", "\"appstoremissing\"") + "]}");

		try {
			app.boot();
			fail("booted without its dependency");
		} catch (PluginsBootException e) {
			// The cause's message must name the missing feature. Passing the message as the
			// assertion text shows it if the check fails.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("com.example.Missing"));
		}
		// A failed boot must leave no registry in the holder.
		assertNull(FeatureRegistryHolder.getFeatureRegisry());
	}

	@Test
	public void brokenDescriptionFailsWithTraceSaved() throws Exception {
		// Truncated JSON, so parsing the description fails.
		describe("brokenplugin.description", "{\"version\":");

		try {
			app.boot();
			fail("booted a broken description");
		} catch (PluginsBootException e) {
			// The default "" makes the assertion fail when no trace was saved under bootCrashMsg.
			String trace = app.getSharedPreferences("crash", Context.MODE_PRIVATE).getString("bootCrashMsg", "");
			// The saved stack trace must pass through PluginLocalInfoHandler.
			assertTrue(trace, trace.contains("PluginLocalInfoHandler"));
		}
	}

	@Test
	public void pluginSignedWithAnotherKeyOrWithAnUnsignedEntryIsRefused() throws Exception {
		install("appstoreother", "appstore-other.apk");
		install("appstoreadded", "appstore.apk");
		// Opening the FileOutputStream on this path truncates the copy that install just made. The
		// zip is then rebuilt into it.
		File added = new File(app.getFilesDir(), "repo/appstoreadded/1/1.apk");
		try (ZipFile signed = new ZipFile(StandInPluginApplication.stubApk("appstore.apk"));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(added))) {
			// Writes a one-byte entry that is not in the signed APK, ahead of all the signed
			// entries.
			out.putNextEntry(new ZipEntry("assets/added.txt"));
			out.write(1);
			for (ZipEntry entry : Collections.list(signed.entries())) {
				// Each entry is copied by name only, so its size and CRC are recomputed while the
				// signed bytes stay the same.
				out.putNextEntry(new ZipEntry(entry.getName()));
				signed.getInputStream(entry).transferTo(out);
			}
		}
		// One description file is rewritten for each case, and each case must fail on its own.
		for (String pluginId : new String[] { "appstoreother", "appstoreadded" }) {
			describe("otherplugin.description", "{\"version\":1,\"plugins\":["
					+ String.format(APPSTORE, "").replace("\"appstore\"", "\"" + pluginId + "\"") + "]}");

			try {
				app.boot();
				fail("loaded " + pluginId);
			} catch (PluginsBootException e) {
				// The cause's message must contain this text, which ties the refusal to the
				// signature check and not to some other failure.
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("签名"));
			}
			// A refused plugin must leave no class loader registered under its id.
			assertNull(IPluginClassLoader.HOLDER.getImpl(pluginId));
		}
	}

	@Test
	public void shardActivityShowsThePluginFragment() throws Exception {
		// No repo files or description are written here, so this boots the default descFile,
		// plugin.description.
		app.boot();
		ShadowLooper.idleMainLooper();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		FrameFragment.open(host, "hello");

		Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
		// The started intent must target SingleTopShardActivity, which matches FrameFragment's
		// SINGLETOP activity type.
		assertEquals(SingleTopShardActivity.class.getName(), started.getComponent().getClassName());
		// The shard is built with the intent that was started, so the fragment reads the "asked"
		// extra from it.
		SingleTopShardActivity shard = Robolectric.buildActivity(SingleTopShardActivity.class, started).setup().get();
		ViewGroup content = shard.findViewById(android.R.id.content);
		// The content view's first child is the container that holds the fragment. The fragment's
		// TextView is that container's first child.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("hello", text.getText().toString());
	}
}
