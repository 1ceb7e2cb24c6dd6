package com.mellario.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellario.appstore.activity.ShortcutMarketActivity2;
import com.mellario.appstore.baseapi.event.CreateShortCutEvent;
import com.mellario.gamecenter.activity.GameStoreLogoActivity;
import com.mellario.pandora.shortcut.CreateShortCutSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	@Rule
	public final Device device = new Device();

	/**
	 * The first INSTALL_SHORTCUT broadcast, or null when none was sent.
	 */
	private Intent installed() {
		for (Intent intent : shadowOf(device.app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** The server asks for the entry; returns the first event the app reports back. */
	private JSONObject askForShortcut(String appName) throws Exception {
		// The server's answer is configured before boot. The reply is json[0] of the first log the
		// server received.
		device.server.shortCutStatus = 1;
		device.server.appNames.add(appName);
		device.boot("plugin.description");

		new CreateShortCutSupport(device.app, 1).checkShortCut();

		assertTrue(Device.await(() -> device.server.logs.size() > 0));
		return new JSONObject(device.server.logs.get(0)).getJSONArray("json").getJSONObject(0);
	}

	@Test
	public void createShortCutEventSendsTheLauncherBroadcastForItsStyle() {
		// No boot: the host's own subscriber handles this event. Style 3 targets
		// ShortcutMarketActivity2 and carries the fragment extra.
		CreateShortCutEvent event = new CreateShortCutEvent();
		event.shortCutName = "Hot games";
		event.style = 3;
		event.fragment = "rank";

		EventBus.getDefault().post(event);
		ShadowLooper.idleMainLooper();

		Intent install = installed();
		assertEquals("Hot games", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortcutMarketActivity2.class.getName(), target.getComponent().getClassName());
		assertEquals("rank", target.getStringExtra("fragment"));
	}

	@Test
	public void theServersShortcutCheckCreatesTheEntryAndReportsIt() throws Exception {
		JSONObject created = askForShortcut("gamecenter");

		assertTrue(Device.await(() -> installed() != null));
		// The plugin.description set reports appstore as its main app in the check request.
		assertTrue(device.server.checks.get(0).toString().contains("mainApp=appstore"));
		Intent target = installed().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(GameStoreLogoActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(1, created.getInt("ACTION_TYPE"));
		assertEquals("gamecenter", created.getString("SHORT_CUT_APP"));
		assertEquals("mkt.pandora.shortcut.action", created.getString("@LogCategory"));
	}

	@Test
	public void aShortcutForAMissingPluginIsReportedNotCreated() throws Exception {
		// No booted set contains chess, so the entry is refused and no broadcast is sent.
		JSONObject refused = askForShortcut("chess");

		assertEquals(2, refused.getInt("ACTION_TYPE"));
		assertEquals(4, refused.getInt("NO_CREATE_REASON"));
		assertEquals(null, installed());
	}

	@Test
	public void aCheckBeforeTheDelayWithNoAppNamesIsStillRecorded() throws Exception {
		device.server.shortCutStatus = 1;
		// A one-hour delay measured from a first boot just now puts the check before the delay.
		// With no app names, the check time must still be stored.
		device.server.createDelayTime = 3600000;
		device.boot("plugin.description");
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(device.app);
		prefs.edit().putLong("first_boot_time", System.currentTimeMillis()).commit();

		new CreateShortCutSupport(device.app, 1).checkShortCut();

		assertTrue(Device.await(() -> prefs.contains("last_check_shortcut_time")));
	}

	@Test
	public void noAppStoreShortcutWhileATrustedAppStoreIsInstalled() throws Exception {
		// The package carries the app's own signatures, so it counts as trusted and blocks the
		// appstore shortcut.
		android.content.pm.PackageInfo trusted = new android.content.pm.PackageInfo();
		trusted.packageName = "com.example.appstore.lite";
		trusted.signatures = device.app.getPackageManager().getPackageInfo(device.app.getPackageName(),
				android.content.pm.PackageManager.GET_SIGNATURES).signatures;
		shadowOf(device.app.getPackageManager()).installPackage(trusted);
		JSONObject refused = askForShortcut("appstore");

		assertEquals(1, refused.getInt("NO_CREATE_REASON"));
		assertEquals(null, installed());
	}
}
