/*
 * Tests CodecUtils on the shortcut request and response. It checks encode and decode round trips,
 * and decoding of hand-built bytes laid out as a 4-byte tag, a 4-byte length and the value.
 */
package com.mellario.commons.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellario.commons.codec.bean.CodecUtils;
import com.mellario.commons.codec.util.ByteUtils;
import com.mellario.pandora.shortcut.CheckShortCutReq;
import com.mellario.pandora.shortcut.CheckShortCutResp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class CodecUtilsTest {

	@Test
	public void checkShortCutRequestAndResponseGoThroughTheCodecAndBack() {
		CheckShortCutReq req = new CheckShortCutReq();
		req.setSessionId("s1");
		req.setMainApp("appstore");
		req.setStoreId(7);
		req.setClientVer(12);

		CheckShortCutReq back = CodecUtils.decode(CodecUtils.encode(req), CheckShortCutReq.class);

		// The round trip is judged by equal toString text.
		assertEquals(req.toString(), back.toString());

		// Hand-built entries: a 4-byte integer 1, two string entries under one tag, and an 8-byte
		// long 5000. The assertions read these back as status, app names and delay.
		byte[] status = ByteUtils.union(ByteUtils.toBytes(41910201, 4), ByteUtils.toBytes(4, 4), ByteUtils.toBytes(1, 4));
		// Repeating the tag adds another element, giving two app names.
		byte[] names = ByteUtils.union(entry(41910202, "appstore"), entry(41910202, "gamecenter"));
		byte[] delay = ByteUtils.union(ByteUtils.toBytes(41910203, 4), ByteUtils.toBytes(8, 4), ByteUtils.toBytes(5000L, 8));
		CheckShortCutResp resp = CodecUtils.decode(ByteUtils.union(status, names, delay), CheckShortCutResp.class);

		assertEquals(1, resp.getShortCutStatus());
		assertEquals(Arrays.asList("appstore", "gamecenter"), resp.getAppNames());
		assertEquals(Long.valueOf(5000), resp.getCreateDelayTime());
		CheckShortCutResp again = CodecUtils.decode(CodecUtils.encode(resp), CheckShortCutResp.class);
		assertEquals(resp.toString(), again.toString());
	}

	/**
	 * Writes the tag, the value's byte length and then the value bytes; "appstore" gives 4 + 4 + 8
	 * = 16 bytes.
	 */
	private static byte[] entry(int tag, String value) {
		byte[] bytes = value.getBytes();
		return ByteUtils.union(ByteUtils.toBytes(tag, 4), ByteUtils.toBytes(bytes.length, 4), bytes);
	}

	@Test
	public void unknownTagsAreSkippedAndABadLengthStopsDecoding() {
		byte[] unknown = entry(999, "skip me");
		// Declares 100 bytes but carries only 3, so decoding stops at this entry.
		byte[] truncated = ByteUtils.union(ByteUtils.toBytes(41910203, 4), ByteUtils.toBytes(100, 4), new byte[3]);

		CheckShortCutResp resp = CodecUtils.decode(ByteUtils.union(unknown, entry(41910202, "appstore"), truncated),
				CheckShortCutResp.class);

		// The unknown tag 999 is skipped and the known name still decodes, while the truncated
		// field leaves the delay null.
		assertEquals(Arrays.asList("appstore"), resp.getAppNames());
		assertNull(resp.getCreateDelayTime());
	}
}
