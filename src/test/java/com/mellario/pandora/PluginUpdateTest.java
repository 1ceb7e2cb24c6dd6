/*
 * Drives the plugin update check against the local server that Device starts. Each test writes a
 * set description into the server's plugindesc folder under the app name and serves copied plugin
 * apks. One test starts the check with a ShortCutEvent and waits for the newer app store plugin to
 * be stored and the local description to reach version 2. The other lets a round fail on an apk
 * the server lacks, then serves a new plugin and waits for its feature to load in the running set.
 */
package com.mellario.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mellario.android.download.DownloadImpl;
import com.mellario.gamecenter.baseapi.service.IClickService;
import com.mellario.pandora.event.ShortCutEvent;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.IPluginUpdateListener;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.impl.PluginLocalInfoHandler;
import com.mellario.plugin.impl.PluginStatusManager;
import com.mellario.plugin.impl.StandInPluginApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {

	/**
	 * The description file name under plugindesc, and the name passed to checkPluginUpdate.
	 */
	private static final String APP_NAME = "com.mellario.appstore-appstore_1";

	@Rule
	public final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		// Serves the packaged apks under the names the descriptions point at; no missing.apk is
		// ever written, so downloading it fails.
		Files.copy(StandInPluginApplication.stubApk("appstore.apk").toPath(), new File(device.served, "appstore2.apk").toPath());
		Files.copy(StandInPluginApplication.stubApk("gamecenter.apk").toPath(), new File(device.served, "extra.apk").toPath());
	}

	private void serveDescription(String plugins) throws Exception {
		// The served description is always version 2, so a successful round is seen as the local
		// set reaching 2.
		Files.write(new File(device.served, "plugindesc/" + APP_NAME).toPath(),
				("{\"version\":2,\"plugins\":[" + plugins + "]}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds one plugin entry by plain concatenation, so arguments must contain no quotes;
	 * capability goes in as-is and must be empty or an already quoted, comma-separated list.
	 */
	private static String plugin(String id, int version, String entrance, String url, String capability) {
		return "{\"pluginId\":\"" + id + "\",\"version\":" + version + ",\"entrance\":\"" + entrance
				+ "\",\"url\":\"" + url + "\",\"capability\":[" + capability + "]}";
	}

	@Test
	public void theUpdateCheckDownloadsTheNewerPluginAndItsDescriptionTakesEffect() throws Exception {
		device.boot("plugin.description");
		serveDescription(plugin("appstore", 2, "standin.plugin.appstore.AppStorePlugin",
				device.server.url("/files/appstore2.apk"), "\"standin.plugin.FrameFragment\""));
		// The preference is switched on before ShortCutEvent is posted, the event expected to
		// start the check; the result arrives later, hence the await.
		PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean("can_check_plugin_update", true)
				.commit();

		EventBus.getDefault().post(new ShortCutEvent());

		assertTrue(Device.await(() -> PluginLocalInfoHandler.getLocalPluginsInfo("plugin.description").getVersion() == 2));
		assertTrue(new File(device.app.getFilesDir(), "repo/appstore/2/1.apk").isFile());
		PluginSetDescription updated = PluginLocalInfoHandler.getLocalPluginsInfo("plugin.description");
		assertEquals(2, updated.getPlugins()[0].getVersion());
	}

	@Test
	public void afterAFailedRoundANewPluginIsDownloadedAndLoadedWhileRunning() throws Exception {
		device.boot("plugin.description");
		IPluginUpdateListener updates = device.feature(IPluginUpdateListener.class);
		AtomicBoolean failed = new AtomicBoolean();
		DownloadImpl.regeditDownloadHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Latches true on the first download message whose what is 3; later messages
				// cannot reset it.
				failed.compareAndSet(false, message.what == 3);
			}
		});
		// The app store entry keeps version 1 and has no url, while missing points at an apk the
		// served folder lacks.
		serveDescription(plugin("appstore", 1, "standin.plugin.appstore.AppStorePlugin", "", "")
				+ "," + plugin("missing", 1, "standin.plugin.gamecenter.GameCenterPlugin",
						device.server.url("/files/missing.apk"), ""));
		updates.checkPluginUpdate(APP_NAME);
		assertTrue(Device.await(failed::get));

		serveDescription(plugin("appstore", 1, "standin.plugin.appstore.AppStorePlugin", "", "")
				+ "," + plugin("gamecenterextra", 1, "standin.plugin.gamecenter.GameCenterPlugin",
						device.server.url("/files/extra.apk"), "\"com.mellario.gamecenter.baseapi.service.IClickService\""));
		updates.checkPluginUpdate(APP_NAME);

		// The new plugin's IClickService feature appearing shows it loaded while the set was
		// running; the store action feature of the same entrance must be there too.
		assertTrue(Device.await(() -> device.feature(IClickService.class) != null));
		assertNotNull(device.feature(com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver.class));
		assertEquals(2, PluginLocalInfoHandler.getLocalPluginsInfo("plugin.description").getVersion());
		// The plugin whose download failed leaves no status entry behind.
		assertNull(((PluginStatusManager) device.feature(IPluginStatusManager.class)).getPluginStatus("missing"));
	}
}
