/*
 * Tests the pandora application around its signature gate and plugin-set lifecycle through the
 * Device rule. The rule's app starts unverified, and its boot() starts a set directly. The tests
 * cover extraction of bundled sets into files/repo, switching sets with startPlugin, and runtime
 * receiver registration. They also cover a broadcast that arrives before boot, container logs,
 * shortcut events, a repeated feature build, and the host's EventBus subscribers and broadcasts
 * across set switches.
 */
package com.mellario.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.activity.MyGamesActivity;
import com.mellario.gamecenter.baseapi.event.CreateShortCutEvent;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.gamecenter.receiver.StoreActionReciver;
import com.mellario.appstore.baseapi.receiver.IAppStoreReceiver;
import com.mellario.appstore.receiver.AppStoreReceiver;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.biz.PandoraPluginUpdateListener;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;
import standin.plugin.Keeping;
import standin.plugin.appstore.AppStorePlugin;

@RunWith(RobolectricTestRunner.class)
public class PandoraPluginApplicationTest {

	@Rule
	public final Device device = new Device();

	@Test
	public void startRunsOnCreateAndStopsAtTheGate() {
		// The test app fails the signature check, so nothing has booted; the registry still
		// answers with a support object reporting nothing started and no set description.
		assertFalse(PandoraPluginApplication.verifySignature(device.app));
		assertFalse(PluginUtil.PluginsBooted || PluginUtil.PluginsBooting);
		PluginStateNotifySupport support = device.feature(PluginStateNotifySupport.class);
		assertFalse(support.isAllPluginsStarted());
		assertNull(device.feature(PluginSetDescription.class));
	}

	@Test
	public void extractionCopiesTheBundledSetsOncePerVersion() throws Exception {
		File repo = new File(device.app.getFilesDir(), "repo");
		// The first unforced call copies the bundled description and apks; a second unforced call
		// copies nothing, so the deleted apk stays gone until force is true.
		device.app.copyPluginsFromAssets(false);
		File apk = new File(repo, "gamecenter/1/1.apk");
		assertTrue(new File(repo, "plugin.description").isFile());
		assertTrue(new File(repo, "appstore/1/1.apk").isFile());
		assertTrue(apk.isFile());

		apk.delete();
		device.app.copyPluginsFromAssets(false);
		assertFalse(apk.exists());

		device.app.copyPluginsFromAssets(true);
		assertTrue(apk.isFile());
	}

	@Test
	public void startPluginSwitchesTheSetAndAsksForARestart() throws Exception {
		device.boot("plugin.description");

		// The switch must be recorded both on the app and under current_plugin_descfile in the
		// default preferences.
		device.app.startPlugin("gamecenterplugin.description");

		assertEquals("gamecenterplugin.description", device.app.getPluginDescFile());
		assertEquals("gamecenterplugin.description", PreferenceManager.getDefaultSharedPreferences(device.app)
				.getString("current_plugin_descfile", null));
	}

	@Test
	public void afterAllStartedReceiversAreRegisteredAndQueuedBroadcastsReachTheStoreAction() throws Exception {
		GameCenterSettings.setNotipAskManualCheck(true, device.app);
		Intent queued = new Intent("pushBrost");
		// The broadcast arrives before any set is booted; the booted gamecenter set's store action
		// is expected to hold it as its first intent.
		new StoreActionReciver().onReceive(device.app, queued);

		device.boot("gamecenterplugin.description");

		Keeping storeAction = device.feature(IStoreActionReceiver.class);
		assertEquals(queued, storeAction.intents.get(0));
		List<ShadowApplication.Wrapper> receivers = shadowOf(device.app).getRegisteredReceivers();
		boolean appStore = false;
		boolean store = false;
		// Both an AppStoreReceiver and a StoreActionReciver must have been registered at runtime
		// after all plugins started.
		for (ShadowApplication.Wrapper wrapper : receivers) {
			appStore |= wrapper.getBroadcastReceiver() instanceof AppStoreReceiver;
			store |= wrapper.getBroadcastReceiver() instanceof StoreActionReciver;
		}
		assertTrue(appStore && store);
		assertNotNull(device.feature(PandoraPluginUpdateListener.class));
	}

	@Test
	public void containerLogsReachThePluginAndShortcutEventsReachTheLauncher() throws Exception {
		device.boot("plugin.description");
		AppStorePlugin plugin = device.feature(com.mellario.appstore.baseapi.application.IMainUIEntrance.class);
		// The plugin's logs form the failure message, so an empty list is reported with its
		// contents.
		assertTrue(plugin.logs.toString(), plugin.logs.size() > 0);

		EventBus.getDefault().post(new CreateShortCutEvent(CreateShortCutEvent.MY_GAMES));

		// Posting the MY_GAMES event is expected to broadcast a launcher install-shortcut intent
		// synchronously, with no looper drain, targeting MyGamesActivity.
		Intent install = shadowOf(device.app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MyGamesActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void aBootRetryBuildsTheFeaturesAgainAndBoots() throws Exception {
		// Building the features once before boot, as a failed earlier attempt would, must not stop
		// the second build inside boot from registering the app store entrance.
		device.app.buildCommonFeatures();

		device.boot("plugin.description");

		assertNotNull(device.feature(com.mellario.appstore.baseapi.application.IMainUIEntrance.class));
	}

	@Test
	public void aSetSwitchKeepsTheHostsOwnSubscribers() throws Exception {
		device.boot("plugin.description");
		// switchTo stops the container and the app before booting the new set; the host's own
		// subscribers must survive that teardown and still answer the app store shortcut event.
		device.switchTo("gamecenterplugin.description");

		com.mellario.appstore.baseapi.event.CreateShortCutEvent event = new com.mellario.appstore.baseapi.event.CreateShortCutEvent();
		event.shortCutName = "Hot games";
		EventBus.getDefault().post(event);
		ShadowLooper.idleMainLooper();

		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(device.app).getBroadcastIntents().get(0).getAction());
		assertTrue(EventBus.getDefault().isRegistered(device.feature(PandoraPluginUpdateListener.class)));
	}

	@Test
	public void afterEachSwitchABroadcastReachesTheRunningSetOnce() throws Exception {
		GameCenterSettings.setNotipAskManualCheck(true, device.app);
		device.boot("plugin.description");

		device.switchTo("gamecenterplugin.description");
		// One recorded intent after each switch means receivers left from the previous set do not
		// deliver the broadcast a second time.
		device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((Keeping) device.feature(IStoreActionReceiver.class)).intents.size());

		device.switchTo("plugin.description");
		device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((Keeping) device.feature(IAppStoreReceiver.class)).intents.size());
	}
}
