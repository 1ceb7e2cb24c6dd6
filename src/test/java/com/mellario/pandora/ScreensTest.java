/*
 * Opens the host's entry screens under Robolectric against a booted plugin set. For each one it
 * reads the frame request that screen starts, treating the ASKED extra as what the plugin was
 * asked to show. Further cases narrow the packplugins property to leave a plugin out and expect a
 * toast and the screen closing. Others check that the game center dialog choice is written to
 * settings and follow the My games entry to the game store logo screen.
 */
package com.mellario.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.mellario.appstore.activity.LogoActivity;
import com.mellario.appstore.activity.ShortcutMarketActivity;
import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.activity.GameStoreLogoActivity;
import com.mellario.gamecenter.activity.MyGamesActivity;
import com.mellario.gamecenter.dialog.GxbDialog;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.util.PropertyUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.plugin.FrameFragment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public final Device device = new Device();

	@After
	public void tearDown() {
		// The shared activity stack can keep a logo activity from one test; clearing it after each
		// test stops it reaching the next.
		ActivityStack.getActivityStack().setLogoActivity(null);
	}

	private static String asked(Activity activity) {
		// Reads only the next started activity; null when the screen started none.
		Intent frame = shadowOf(activity).getNextStartedActivity();
		return frame == null ? null : frame.getStringExtra(FrameFragment.ASKED);
	}

	@Test
	public void logoActivityHandsOverToTheAppStorePluginOnceAllHaveStarted() throws Exception {
		device.boot("plugin.description");

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

		assertEquals("appstore main", asked(logo));
	}

	@Test
	public void shortcutMarketActivityEntersTheMarketThroughThePlugin() throws Exception {
		device.boot("plugin.description");

		ShortcutMarketActivity market = Robolectric.buildActivity(ShortcutMarketActivity.class).setup().get();

		assertEquals("market .activity.ShortcutMarketActivity", asked(market));
	}

	@Test
	public void gameStoreLogoLoadsTheFrameAndRecordsTheGxbChoice() throws Exception {
		device.boot("gamecenterplugin.description");
		// The Entry extra is expected to reach the frame request, giving gamecenter Entry_Rank.
		Intent entry = new Intent().putExtra("Entry", "Entry_Rank");

		GameStoreLogoActivity logo = Robolectric.buildActivity(GameStoreLogoActivity.class, entry).setup().get();

		assertEquals("gamecenter Entry_Rank", asked(logo));
		GxbDialog dialog = (GxbDialog) logo.getSupportFragmentManager().findFragmentByTag("dialog_gxb");
		// Pressing OK in the gxb dialog must store the no-ask version and leave manual checks on.
		dialog.getDialog().findViewById(com.mellario.gamecenter.R.id.okBtn).performClick();
		assertTrue(GameCenterSettings.hasNoAskVersion(device.app));
		assertTrue(GameCenterSettings.shouldAskManualCheck(device.app));
	}

	@Test
	public void gameStoreLogoWithoutTheGameCenterPluginSaysSoAndCloses() throws Exception {
		String packed = PropertyUtil.getProperties(device.app).getProperty("packplugins");
		// No set is booted here; narrowing the shared packplugins to appstore leaves the game
		// center out, and finally restores the old value for other tests.
		PropertyUtil.getProperties(device.app).setProperty("packplugins", "appstore");
		try {
			GameStoreLogoActivity logo = Robolectric.buildActivity(GameStoreLogoActivity.class).setup().get();

			assertEquals(device.app.getString(com.mellario.gamecenter.R.string.no_app), ShadowToast.getTextOfLatestToast());
			// The closing may come after the toast, so the test drains the looper until the
			// activity is finishing, unlike the app store case below, which finishes at once.
			assertTrue(Device.await(() -> logo.isFinishing()));
		} finally {
			PropertyUtil.getProperties(device.app).setProperty("packplugins", packed);
		}
	}

	@Test
	public void aShortcutEntryWithoutTheAppStorePluginSaysSoAndCloses() {
		String packed = PropertyUtil.getProperties(device.app).getProperty("packplugins");
		PropertyUtil.getProperties(device.app).setProperty("packplugins", "gamecenter");
		try {
			ShortcutMarketActivity market = Robolectric.buildActivity(ShortcutMarketActivity.class).setup().get();

			assertEquals(device.app.getString(com.mellario.appstore.R.string.no_app), ShadowToast.getTextOfLatestToast());
			assertTrue(market.isFinishing());
		} finally {
			PropertyUtil.getProperties(device.app).setProperty("packplugins", packed);
		}
	}

	@Test
	public void theGameCenterScreensOpenWhenNoPluginGivesTheirMainUI() throws Exception {
		// With the app store set booted, neither game center screen is expected to start a frame
		// activity.
		device.boot("plugin.description");
		GameCenterSettings.setNotipAskManualCheck(true, device.app);

		MyGamesActivity games = Robolectric.buildActivity(MyGamesActivity.class).setup().get();
		GameStoreLogoActivity logo = Robolectric.buildActivity(GameStoreLogoActivity.class).setup().get();

		assertEquals(null, asked(games));
		assertEquals(null, asked(logo));
	}

	@Test
	public void myGamesShowsTheGameCenterEntryThatOpensIt() throws Exception {
		device.boot("gamecenterplugin.description");

		MyGamesActivity games = Robolectric.buildActivity(MyGamesActivity.class).setup().get();
		LinearLayout list = games.findViewById(com.mellario.gamecenter.R.id.mygames_ll);
		// Clicking the first entry in the list is expected to open the game store logo screen with
		// Entry_MyGames.
		list.getChildAt(0).performClick();

		Intent started;
		// SingleTopShardActivity starts may come first, so they are skipped until another start is
		// found or none is left.
		do {
			started = shadowOf(games).getNextStartedActivity();
		} while (started != null && started.getComponent().getClassName().equals(
				com.mellario.plugin.api.activity.SingleTopShardActivity.class.getName()));
		assertEquals(GameStoreLogoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Entry_MyGames", started.getStringExtra("Entry"));
		// Finishing and draining the looper lets work the screen queued run inside this test.
		games.finish();
		ShadowLooper.idleMainLooper();
	}
}
