/*
 * Robolectric tests for ByteCache covering memory capacity and eviction, expiry, serialization to
 * a file and back, and the disk copy that survives a memory clear.
 */
package com.mellario.appstore.acache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ByteCacheTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsExpiresAndEvictsTheOldestFirst() throws Exception {
		// Capacity is 2. The 5 ms sleeps give each put a distinct time, so the oldest entry is
		// well defined, and the third put evicts the first key from memory.
		ByteCache cache = new ByteCache(2);
		cache.put("http://a/1", new byte[] { 1 });
		Thread.sleep(5);
		cache.put("http://a/2", new byte[] { 2 });
		Thread.sleep(5);
		cache.put("http://a/3", new byte[] { 3 });

		assertNull(cache.get4Memory("http://a/1"));
		assertArrayEquals(new byte[] { 2 }, cache.get("http://a/2").getData());
		assertArrayEquals(new byte[] { 3 }, cache.get("http://a/3").getData());

		// With a 20 ms valid time, sleeping 40 ms is enough for the entry to count as expired.
		cache.setValidTime(20);
		Thread.sleep(40);
		assertTrue(cache.isExpired("http://a/3"));
	}

	@Test
	public void serializesToAFileAndBack() throws Exception {
		ByteCache cache = new ByteCache(4);
		cache.put("k", new byte[] { 4, 2 });
		String path = new File(folder.getRoot(), "cache.ser").getAbsolutePath();

		cache.serializationCache(path);
		ByteCache restored = new ByteCache(4);

		assertTrue(restored.deserializationCache(path));
		assertArrayEquals(new byte[] { 4, 2 }, restored.get("k").getData());
		// Deserializing from a file that does not exist returns false.
		assertFalse(new ByteCache(4).deserializationCache(new File(folder.getRoot(), "none").getPath()));
	}

	@Test
	public void writesToDiskAndReadsBackAfterMemoryIsCleared() throws Exception {
		ByteCache cache = new ByteCache(4);
		cache.setCacheFolder(RuntimeEnvironment.getApplication(), folder.getRoot(), "bytes");
		cache.put("http://a/img.png", new byte[] { 9, 8, 7 });
		long end = System.currentTimeMillis() + 5000;
		// The disk write is not finished when put returns, so the test waits up to 5 seconds for
		// the file to appear.
		while (!cache.getFile("http://a/img.png").exists() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}

		// Clearing memory makes the following get read the disk copy.
		cache.clear();

		assertArrayEquals(new byte[] { 9, 8, 7 }, cache.get("http://a/img.png").getData());
	}
}
