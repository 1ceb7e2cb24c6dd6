/*
 * Tests TimeBombService scheduling. A TimeBombEntry runs after its delay and repeats at its
 * period, and it stops after dismantle() or cancel(). A period of 0 runs the task once.
 */
package com.mellario.appstore.timebomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimeBombServiceTest {

	/**
	 * Each run increments the counter and counts down the latch, so a test can wait for a given
	 * number of runs.
	 */
	private static RunnableTask counting(final AtomicInteger runs, final CountDownLatch latch) {
		return new RunnableTask() {
			@Override
			public Object execute() {
				runs.incrementAndGet();
				latch.countDown();
				return null;
			}
		};
	}

	@Test
	public void runsAfterItsDelayRepeatsAndStopsWhenDismantledYetStaysUsable() throws Exception {
		TimeBombService service = new TimeBombService();
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch three = new CountDownLatch(3);
		long start = System.currentTimeMillis();

		service.putInto(new TimeBombEntry(counting(runs, three), 100, 50));

		assertTrue(three.await(5, TimeUnit.SECONDS));
		// Three runs cannot finish before the 100 ms delay has passed.
		assertTrue(System.currentTimeMillis() - start >= 100);
		service.dismantle();
		// The first sleep lets a run already under way finish; after that, the count must stay
		// fixed for 200 ms.
		Thread.sleep(100);
		int afterDismantle = runs.get();
		Thread.sleep(200);
		assertEquals(afterDismantle, runs.get());

		AtomicInteger once = new AtomicInteger();
		CountDownLatch one = new CountDownLatch(1);
		// The service still accepts work after dismantle, and with period 0 the task runs exactly
		// once.
		service.putInto(new TimeBombEntry(counting(once, one), 10, 0));
		assertTrue(one.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		assertEquals(1, once.get());
	}

	@Test
	public void aCancelledRepeatingTaskRunsNoMore() throws Exception {
		TimeBombService service = new TimeBombService();
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch two = new CountDownLatch(2);
		TimeBombEntry entry = new TimeBombEntry(counting(runs, two), 10, 30);
		service.putInto(entry);
		assertTrue(two.await(5, TimeUnit.SECONDS));

		entry.cancel();
		// The count is allowed to settle for 100 ms and must then stay the same.
		Thread.sleep(100);
		int afterCancel = runs.get();
		Thread.sleep(200);
		assertEquals(afterCancel, runs.get());
	}
}
