/*
 * Tests that BaseQueueWorker hands events over in batches. It also checks that destroy persists
 * events still queued, and that a new worker with the same queue name restores them on start.
 */
package com.mellario.appstore.relqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseQueueWorkerTest {

	/** A worker that hands batches of two and can be held inside a batch. */
	static class Worker extends BaseQueueWorker {
		/**
		 * The worker thread adds batches and the test reads them, hence a copy-on-write list.
		 */
		final List<List<Object>> batches = new CopyOnWriteArrayList<List<Object>>();
		/**
		 * When set, handler blocks inside a batch until this latch opens, which keeps later events
		 * waiting in the queue.
		 */
		volatile CountDownLatch hold;
		/**
		 * Opens on the first batch, telling the test that the worker has taken events.
		 */
		final CountDownLatch handling = new CountDownLatch(1);

		Worker(Context context) {
			super(context, "test-queue");
		}

		@Override
		public void handler(List<Object> events) {
			batches.add(events);
			handling.countDown();
			if (hold != null) {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void handlerError(Throwable e, List<Object> events) {
		}

		@Override
		public int getBatchSize() {
			return 2;
		}

		@Override
		public int getIntervalTime() {
			return 0;
		}

		@Override
		protected String getExceptionPersistencePath() {
			return context.getFilesDir() + "/queues";
		}
	}

	private static void waitFor(List<?> list, int size) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Waits at most 5 seconds and never fails by itself; the assertion that follows reports a
		// timeout.
		while (list.size() < size && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	@Test
	public void batchesPersistsWhatIsQueuedOnDestroyAndRestoresItOnStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Worker first = new Worker(context);
		first.hold = new CountDownLatch(1);
		first.start();
		first.append("a");
		first.append("b");
		// The worker is now held inside its first batch, so c and d stay queued.
		assertTrue(first.handling.await(5, TimeUnit.SECONDS));
		first.append("c");
		first.append("d");

		// hold is never opened, so destroy runs while the first batch is still blocked. It must
		// persist c and d and leave the shared test-queue empty.
		first.destroy();

		assertEquals(Arrays.<Object>asList("a", "b"), first.batches.get(0));
		BlockingQueue<Object> queue = QueuesHolder.getQueue("test-queue");
		assertEquals(0, queue.size());
		// A fresh worker on the same queue name must get the persisted c and d as its first batch.
		Worker second = new Worker(context);
		second.start();
		waitFor(second.batches, 1);
		assertEquals(Arrays.<Object>asList("c", "d"), second.batches.get(0));
		second.destroy();
	}
}
