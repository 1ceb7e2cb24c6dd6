/*
 * Robolectric tests that run DownloadImpl against a local HTTP server that serves files from a
 * temporary folder. Every message the download code posts to a main-looper Handler is collected.
 * The tests idle the main looper by hand and poll the collected messages; as the assertions read
 * them, code 2 carries the finished entity and code 3 the failed one. The cases are a whole
 * download, cancel and Range resume, queueing under a lowered concurrency limit, an error response
 * and an unknown file size.
 */
package com.mellario.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.mellario.pandora.Device;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private File served;
	private File target;
	private DownloadImpl downloads;
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * The server's thread writes this list and the test thread reads it, hence a copy-on-write
	 * list.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message, because the looper recycles the original once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws IOException {
		served = folder.newFolder("served");
		target = folder.newFolder("target");
		server = new StandInServer(served);
		downloads = new DownloadImpl(RuntimeEnvironment.getApplication());
		// The registration is static and outlives this instance, so tearDown unregisters it.
		DownloadImpl.regeditDownloadHandler(handler);
	}

	@After
	public void tearDown() {
		DownloadImpl.unregeditDownloadHandler(handler);
		downloads.destroy();
		server.stop();
	}

	private byte[] serve(String name, int size) throws IOException {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable for a given size.
		new Random(size).nextBytes(data);
		Files.write(new File(served, name).toPath(), data);
		return data;
	}

	private DownloadEntity<String> entity(String path, int size) {
		DownloadEntity<String> entity = new DownloadEntity<String>(server.url(path), size);
		entity.setCustomLocation(target.getAbsolutePath());
		entity.setCustomName("game.apk");
		return entity;
	}

	/** Runs the main looper until a message with that what arrives. */
	private Message await(int what) throws InterruptedException {
		// Polls for at most 20 seconds, idling the main looper each round so posted messages reach
		// the handler. It returns the first collected message with that code, and otherwise fails
		// listing every message seen.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			for (Message msg : messages) {
				if (msg.what == what) {
					return msg;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no message " + what + " in " + messages);
	}

	@Test
	public void downloadsWholeFileInPartsToTheNamedPlaceAndThenAPlainOneToTheDownloadFolder() throws Exception {
		byte[] data = serve("big.apk", 3 * 1024 * 1024);

		assertTrue(downloads.startTask(entity("/files/big.apk", data.length)));

		DownloadEntity<?> done = (DownloadEntity<?>) await(2).obj;
		File file = new File(target, "game.apk");
		assertEquals(file.getAbsolutePath(), done.getFile());
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		// A message with code 0 must also arrive after the file is done.
		assertEquals(0, await(0).what);
		// The speed text must be digits and dots followed by KB/s, for example 512.3KB/s.
		assertTrue(done.getDownloadSpeedRate(), done.getDownloadSpeedRate().matches("[0-9.]+KB/s"));

		serve("plain.apk", 1000);
		messages.clear();
		// Without a custom location or name, the file lands in a folder named _skydownload.
		assertTrue(downloads.startTask(new DownloadEntity<String>(server.url("/files/plain.apk"), 1000)));
		assertEquals("_skydownload", new File(((DownloadEntity<?>) await(2).obj).getFile()).getParentFile().getName());
	}

	@Test
	public void cancelStopsAndRestartResumesWithRange() throws Exception {
		final byte[] data = serve("slow.apk", 200 * 1024);
		final CountDownLatch release = new CountDownLatch(1);
		server.handle("/slow/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Skips the 6 characters of "bytes=", so "bytes=102400-" gives start 102400.
			int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			// Start 0 answers 200 with the full length; any other start answers 206 with the
			// remaining length.
			exchange.sendResponseHeaders(start == 0 ? 200 : 206, data.length - start);
			try (OutputStream out = exchange.getResponseBody()) {
				if (start == 0) {
					// The first half goes out at once, then one byte every 20 ms until release
					// opens. This keeps the client mid-transfer long enough to be cancelled.
					out.write(data, 0, data.length / 2);
					for (int i = data.length / 2; !release.await(20, TimeUnit.MILLISECONDS); i++) {
						out.write(data[i]);
						out.flush();
					}
				} else {
					out.write(data, start, data.length - start);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		DownloadEntity<String> first = entity("/slow/slow.apk", data.length);
		assertTrue(downloads.startTask(first));
		long end = System.currentTimeMillis() + 20000;
		// With 204800 bytes, the loop waits until more than 102400 are counted, which is inside
		// the trickled part, or until 20 seconds pass.
		while (first.getDownloadedlBytes() <= data.length / 2 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		// Cancelling must fail the task with EC_THREAD_INTERRUPT and leave no game.apk in the
		// target folder.
		assertTrue(downloads.cancelTask(first));
		Message failed = await(3);
		assertEquals(DownloadEntity.EC_THREAD_INTERRUPT, ((DownloadEntity<?>) failed.obj).getException().getCode());
		assertFalse(new File(target, "game.apk").exists());
		// Lets the held server thread finish its response.
		release.countDown();
		messages.clear();

		// A new entity with size 0 for the same URL and name. The last Range start must exceed
		// half the file, which shows the download resumed from the partial data instead of
		// starting over.
		assertTrue(downloads.startTask(entity("/slow/slow.apk", 0)));
		await(2);
		String resumed = ranges.get(ranges.size() - 1);
		assertTrue(resumed, Integer.parseInt(resumed.substring(6, resumed.indexOf('-'))) > data.length / 2);
		assertArrayEquals(data, Files.readAllBytes(new File(target, "game.apk").toPath()));
	}

	@Test
	public void aTaskWaitingWhenThePoolShrinksBackAfterAPriorityTaskStillRuns() throws Exception {
		byte[] data = serve("held.apk", 1000);
		java.util.Map<String, CountDownLatch> holds = new java.util.concurrent.ConcurrentHashMap<String, CountDownLatch>();
		List<String> requested = new CopyOnWriteArrayList<String>();
		server.handle("/hold/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			try {
				holds.get(exchange.getRequestURI().getPath()).await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		List<DownloadEntity<String>> tasks = new ArrayList<DownloadEntity<String>>();
		// Five held tasks; the third constructor argument is the name without its first letter,
		// for example ".apk" or ".mrp".
		for (String name : new String[] { "a.apk", "p.mrp", "c.apk", "d.apk", "e.apk" }) {
			holds.put("/hold/" + name, new CountDownLatch(1));
			DownloadEntity<String> task = new DownloadEntity<String>(server.url("/hold/" + name), data.length, name.substring(1));
			task.setCustomLocation(target.getAbsolutePath());
			task.setCustomName(name);
			task.isSingleThreadDownload = true;
			tasks.add(task);
		}
		// The concurrency limit is lowered to 1 before the first four tasks start.
		downloads.setAtMax(1);
		for (int i = 0; i < 4; i++) {
			assertTrue(downloads.startTask(tasks.get(i)));
		}
		// Only p.mrp's hold is released, so the first finished message must be for tasks[1];
		// c.apk's request must then reach the server.
		holds.get("/hold/p.mrp").countDown();
		assertEquals(tasks.get(1), await(2).obj);
		assertTrue(Device.await(() -> requested.contains("/hold/c.apk")));

		// e.apk is added before every hold is released; d.apk, still waiting, must still finish
		// and leave its file.
		assertTrue(downloads.startTask(tasks.get(4)));
		for (CountDownLatch hold : holds.values()) {
			hold.countDown();
		}

		assertTrue(Device.await(() -> messages.stream().anyMatch(msg -> msg.what == 2 && msg.obj == tasks.get(3))));
		assertTrue(new File(target, "d.apk").isFile());
	}

	@Test
	public void badResponseFailsWithItsCode() throws Exception {
		// The served folder has no missing.apk, so the task fails with EC_INVAILD_RESP and is
		// dropped from the task list.
		assertTrue(downloads.startTask(entity("/files/missing.apk", 1000)));

		DownloadEntity<?> failed = (DownloadEntity<?>) await(3).obj;
		assertEquals(DownloadEntity.EC_INVAILD_RESP, failed.getException().getCode());
		assertFalse(downloads.existTask(failed));
	}

	@Test
	public void unknownSizeFailsAndSameTaskIsNotStartedTwice() throws Exception {
		server.handle("/html/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// -1 tells the server to send no body, so the client learns no file size.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		new File(target, "_skydownload").mkdirs();
		DownloadEntity<String> entity = new DownloadEntity<String>(server.url("/html/page"), 0);
		entity.setCustomLocation(target.getAbsolutePath());

		assertTrue(downloads.startTask(entity));
		// Starting the same entity while it is still running is refused.
		assertFalse(downloads.startTask(entity));

		DownloadEntity<?> failed = (DownloadEntity<?>) await(3).obj;
		assertEquals(DownloadEntity.EC_UNKNOWN_FILESIZE, failed.getException().getCode());
	}
}
