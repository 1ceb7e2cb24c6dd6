/*
 * Checks that the host's manifest receivers and services hand their work to the features of the
 * booted plugin set. Receivers are called directly, and the test compares what the matching
 * Keeping features recorded. The gamecenter services are created and started through Robolectric
 * controllers, and the test waits until each feature records onStart. The manual-check flag is set
 * before every test, and the gamecenter receivers are expected to record it as true.
 */
package com.mellario.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mellario.appstore.baseapi.receiver.INetChangeReceiver;
import com.mellario.appstore.receiver.NetChangeReceiver;
import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.gamecenter.baseapi.service.IClickPushDownLoadedService;
import com.mellario.gamecenter.baseapi.service.IClickService;
import com.mellario.gamecenter.baseapi.service.IDialogService;
import com.mellario.gamecenter.baseapi.service.IDownloadService;
import com.mellario.gamecenter.receiver.StoreActionReciver;
import com.mellario.gamecenter.service.ClickPushDownLoadedService;
import com.mellario.gamecenter.service.ClickService;
import com.mellario.gamecenter.service.DialogService;
import com.mellario.gamecenter.service.DownloadService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.plugin.Keeping;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndServicesTest {

	@Rule
	public final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		// The gamecenter features record receiver calls as onReceive(flag):action, and the second
		// test expects the flag to read true.
		GameCenterSettings.setNotipAskManualCheck(true, device.app);
	}

	@Test
	public void packageAndNetworkReceiversForwardToTheAppStorePlugin() throws Exception {
		device.boot("plugin.description");
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		Intent net = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

		// Receivers are invoked directly rather than by broadcast, so delivery depends on neither
		// registration nor the looper.
		new com.mellario.appstore.receiver.PackageReceiver().onReceive(device.app, added);
		new NetChangeReceiver().onReceive(device.app, net);

		Keeping packages = device.feature(com.mellario.appstore.baseapi.receiver.IPackageReceiver.class);
		Keeping network = device.feature(INetChangeReceiver.class);
		// Each receiver must forward the same intent object, once, to the app store set's matching
		// feature.
		assertEquals(Arrays.asList(added), packages.intents);
		assertEquals(Arrays.asList(net), network.intents);
	}

	@Test
	public void storeActionAndPackageReceiversForwardToTheGameCenterPlugin() throws Exception {
		device.boot("gamecenterplugin.description");
		Intent push = new Intent("pushBrost");
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));

		new StoreActionReciver().onReceive(device.app, push);
		new com.mellario.gamecenter.receiver.PackageReceiver().onReceive(device.app, added);

		Keeping store = device.feature(IStoreActionReceiver.class);
		Keeping packages = device.feature(com.mellario.gamecenter.baseapi.receiver.IPackageReceiver.class);
		assertEquals(Arrays.asList("onReceive(true):pushBrost"), store.calls);
		assertEquals(Arrays.asList("onReceive(true):" + Intent.ACTION_PACKAGE_ADDED), packages.calls);
	}

	@Test
	public void theFourGameCenterServicesRelayToThePlugin() throws Exception {
		device.boot("gamecenterplugin.description");
		Intent intent = new Intent("go");

		// create() runs each service's onCreate here; startCommand below then delivers the intent
		// with action go.
		ServiceController<ClickService> click = Robolectric.buildService(ClickService.class, intent).create();
		ServiceController<DialogService> dialog = Robolectric.buildService(DialogService.class, intent).create();
		ServiceController<DownloadService> download = Robolectric.buildService(DownloadService.class, intent).create();
		ServiceController<ClickPushDownLoadedService> pushed = Robolectric
				.buildService(ClickPushDownLoadedService.class, intent).create();
		for (ServiceController<?> service : Arrays.asList(click, dialog, download, pushed)) {
			service.startCommand(0, 1);
		}
		Keeping clickPlugin = device.feature(IClickService.class);
		Keeping dialogPlugin = device.feature(IDialogService.class);
		Keeping downloadPlugin = device.feature(IDownloadService.class);
		Keeping pushedPlugin = device.feature(IClickPushDownLoadedService.class);

		// The services may reach the plugin after startCommand returns, so the test polls through
		// Device.await for onStart:go on all four features.
		assertTrue(Device.await(() -> clickPlugin.calls.contains("onStart:go")
				&& dialogPlugin.calls.contains("onStart:go") && downloadPlugin.calls.contains("onStart:go")
				&& pushedPlugin.calls.contains("onStart:go")));
		// onCreate must reach the click feature before any start.
		assertEquals("onCreate", clickPlugin.calls.get(0));
	}
}
