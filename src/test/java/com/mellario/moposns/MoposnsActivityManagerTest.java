/*
 * Tests the moposns activity manager and its background service after booting the moposns plugin
 * set with mainapk set to moposns. The first test binds the real BackToFrontService into the
 * shadow application. It then expects a pause to raise notification 1002 and the following resume
 * to clear it and record exactly one data point. The second test follows that notification's
 * content intent to MoposnsLogoActivity and checks that this screen starts the frame asking for
 * the moposns main UI.
 */
package com.mellario.moposns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mellario.moposns.activitymanager.BackToFrontService;
import com.mellario.moposns.activitymanager.MoposnsActivityManager;
import com.mellario.pandora.Device;
import com.mellario.plugin.api.util.PropertyUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.plugin.FrameFragment;
import standin.plugin.sns.SnsPlugin;

@RunWith(RobolectricTestRunner.class)
public class MoposnsActivityManagerTest {

	@Rule
	public final Device device = new Device();

	@After
	public void tearDown() {
		// Both tests switch mainapk to moposns in the shared properties, so it is set back to
		// appstore for the tests that follow.
		PropertyUtil.getProperties(device.app).setProperty("mainapk", "appstore");
	}

	@Test
	public void pauseAndResumeBringTheBackgroundNotificationUpAndDownAndSendADataPoint() throws Exception {
		PropertyUtil.getProperties(device.app).setProperty("mainapk", "moposns");
		device.boot("moposnsplugin.description");
		BackToFrontService service = Robolectric.buildService(BackToFrontService.class).create().get();
		// Binds to BackToFrontService then resolve to this instance's binder, so the manager talks
		// to the real service object.
		shadowOf(device.app).setComponentNameAndServiceForBindService(
				new ComponentName(device.app, BackToFrontService.class), service.onBind(null));
		NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MoposnsActivityManager manager = MoposnsActivityManager.getInstance();

		manager.addActivityAndNameToManager("main", activity);
		manager.resumeActivity(activity);
		manager.pauseActivity(activity);
		// Drains work the resume and pause queued on the main looper before the checks.
		ShadowLooper.idleMainLooper();

		assertNotNull(shadowOf(notifications).getNotification(1002));
		// Going to the back records no data point; only the return to the front adds one.
		assertTrue(SnsPlugin.points.isEmpty());

		manager.resumeActivity(activity);
		ShadowLooper.idleMainLooper();

		assertNull(shadowOf(notifications).getNotification(1002));
		assertEquals(1, SnsPlugin.points.size());
		// The single point recorded on returning to the front carries ACTION_STYLE 5.
		assertEquals(5, SnsPlugin.points.get(0).getIntValue("ACTION_STYLE"));
	}

	@Test
	public void theBackgroundNotificationOpensTheSnsLogoScreenWhichHandsOverToTheSnsMainUI() throws Exception {
		PropertyUtil.getProperties(device.app).setProperty("mainapk", "moposns");
		device.boot("moposnsplugin.description");
		BackToFrontService service = Robolectric.buildService(BackToFrontService.class).create().get();
		// The foreground action makes the service post a foreground notification; its pending
		// intent is unwrapped below to find the screen it opens.
		service.realStartService(new Intent(BackToFrontService.MOPOSNS_ACTION_FOREGROUND));

		Intent back = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		ResolveInfo resolved = device.app.getPackageManager().resolveActivity(back, 0);
		assertEquals(MoposnsLogoActivity.class.getName(), resolved.activityInfo.name);

		MoposnsLogoActivity logo = Robolectric.buildActivity(MoposnsLogoActivity.class, back).setup().get();
		// The logo screen is expected to start the frame activity at once, with ASKED naming the
		// moposns main UI.
		Intent frame = shadowOf(logo).getNextStartedActivity();
		assertEquals("moposns main", frame.getStringExtra(FrameFragment.ASKED));
	}
}
