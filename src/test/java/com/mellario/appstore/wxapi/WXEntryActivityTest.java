/*
 * Robolectric tests of the WX share flow. A ShareEvent posted on the default EventBus must start
 * the WX send intent carrying the shared text. WXEntryActivity must finish after handling a
 * response.
 */
package com.mellario.appstore.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.mellario.appstore.baseapi.event.ShareEvent;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void aShareEventGoesToWeChat() {
		EventBus.getDefault().post(new ShareEvent(1, "a good game"));
		// Delivery goes through the main looper, so the looper is idled before the started intent
		// is read.
		ShadowLooper.idleMainLooper();

		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXAPIFactory.ACTION_SEND, sent.getAction());
		assertEquals(WXAPIFactory.WECHAT_PACKAGE, sent.getPackage());
		assertEquals("a good game", sent.getStringExtra("_wxapi_sendmessagetowx_req_text"));
	}

	@Test
	public void theEntryActivityHandlesWeChatsResponseAndCloses() {
		BaseResp resp = new BaseResp();
		resp.errCode = 0;
		Bundle extras = new Bundle();
		// The response is written into a bundle that becomes the entry activity's intent extras.
		resp.toBundle(extras);

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras))
				.setup().get();
		com.brarimex.appstore.wxapi.WXEntryActivity other = Robolectric
				.buildActivity(com.brarimex.appstore.wxapi.WXEntryActivity.class, new Intent()).setup().get();

		// Only this package's activity, given the response extras, finishes; the same-named
		// activity in the other package, started with an empty intent, stays open.
		assertTrue(entry.isFinishing());
		assertFalse(other.isFinishing());
	}
}
