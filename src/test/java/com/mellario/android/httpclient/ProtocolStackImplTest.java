/*
 * Tests ProtocolStackImpl end to end against a local HTTP server. The URL generator maps each
 * request path to that server. The listener records the caller's data followed by either the
 * decoded response or the failure status, so each call adds exactly two entries to results.
 */
package com.mellario.android.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellario.android.httpclient.ext.IProtocolResponseListener;
import com.mellario.android.httpclient.ext.IUrlGenerator;
import com.mellario.android.httpclient.ext.ProtocolStackImpl;
import com.mellario.pandora.shortcut.CheckShortCutReq;
import com.mellario.pandora.shortcut.CheckShortCutResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class ProtocolStackImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private ProtocolStackImpl stack;
	private final List<Object> results = new ArrayList<Object>();
	private final IProtocolResponseListener listener = new IProtocolResponseListener() {
		@Override
		public void onSuccess(Object data, Object response) {
			// Data goes in first and the response second, so index 0 is the caller's tag and index
			// 1 is the decoded object.
			results.add(data);
			results.add(response);
		}

		@Override
		public void onFail(Object data, int statusCode, Throwable exception) {
			results.add(data);
			results.add(statusCode);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(folder.getRoot());
		stack = new ProtocolStackImpl();
		stack.setHttpClient(new AsyncHttpClient());
		stack.setUrlGenerator(new IUrlGenerator() {
			@Override
			public String toUrl(String url) {
				return server.url(url);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sendsTheEncodedRequestAndDecodesTheAnswer() {
		// Sets the answer the server will encode: status 1 and one app name.
		server.shortCutStatus = 1;
		server.appNames.add("gamecenter");
		CheckShortCutReq req = new CheckShortCutReq();
		req.setMainApp("appstore");

		// The results are read right after this call, so the listener must have run before
		// sendRequest returns; "mine" is the data echoed back.
		stack.sendRequest("/pandora/checkshortcut", req, 5, "mine", listener, true);

		assertEquals("mine", results.get(0));
		CheckShortCutResp resp = (CheckShortCutResp) results.get(1);
		assertEquals(1, resp.getShortCutStatus());
		assertEquals(Arrays.asList("gamecenter"), resp.getAppNames());
		// server.checks records each decoded request, and its text must show the mainApp that was
		// sent.
		assertTrue(server.checks.get(0).toString().contains("mainApp=appstore"));
	}

	@Test
	public void anErrorStatusReachesOnFail() {
		// An unknown path yields onFail with HTTP status 404.
		stack.sendRequest("/no/such/path", new CheckShortCutReq(), 5, "mine", listener, true);

		assertEquals(Arrays.asList("mine", 404), results);
	}
}
