/*
 * Checks the two task runners of the utils queue package. The RunnableQueue tests hold the worker
 * with a first task that waits on a latch, so the later posts pile up before any of them runs.
 * That shows both the order they run in and what becomes of queued and late work after kill. The
 * MultiTaskExecutor test shows that tasks run on the executor's own threads, that a failing task
 * does not stop the later ones, and that work posted after kill is dropped.
 */
package com.dravizo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.utils.queue.RunnableQueue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskQueuesTest {

	private static Runnable add(final List<String> _list, final String _value) {
		return new Runnable() {
			@Override
			public void run() {
				_list.add(_value);
			}
		};
	}

	@Test
	public void runnableQueueRunsInOrderWithPriorityFirst() {
		final RunnableQueue queue = new RunnableQueue("test");
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch blocker = new CountDownLatch(1);
		// Holds the worker for up to 5 seconds, so a, b and p are all queued before any runs; p
		// then runs first, though it was posted last.
		queue.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					blocker.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		queue.postRunnable(add(order, "a"));
		queue.postRunnable(add(order, "b"));
		queue.postPriorityRunnable(add(order, "p"));
		blocker.countDown();
		// Returns only after c has run, so the list is complete without a sleep.
		queue.postRunnableAndWait(add(order, "c"));
		assertEquals(java.util.Arrays.asList("p", "a", "b", "c"), order);
		queue.kill();
	}

	@Test
	public void killedRunnableQueueRunsOnlyTheOnKilledRunnables() throws InterruptedException {
		final RunnableQueue queue = new RunnableQueue("test");
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch blocker = new CountDownLatch(1);
		queue.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					blocker.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// queued before the kill, reached after it: takes its on-killed path
		queue.postRunnable(add(order, "queued"), add(order, "queued-killed"));
		// kill runs on its own thread; the 200 ms sleep lets it start while the worker is still
		// blocked, and the join checks that it returns once the worker is released.
		Thread killer = new Thread() {
			@Override
			public void run() {
				queue.kill();
			}
		};
		killer.start();
		Thread.sleep(200);
		blocker.countDown();
		killer.join(5000);
		assertFalse(killer.isAlive());

		final CountDownLatch onKilled = new CountDownLatch(1);
		// Posted after the kill, so only its on-killed runnable runs; the latch shows that it did.
		queue.postRunnable(add(order, "late"), new Runnable() {
			@Override
			public void run() {
				onKilled.countDown();
			}
		});
		assertTrue(onKilled.await(5, TimeUnit.SECONDS));

		// waiting on a killed queue returns, without running the task
		Thread waiter = new Thread() {
			@Override
			public void run() {
				queue.postRunnableAndWait(add(order, "waited"));
			}
		};
		waiter.start();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		// Only the on-killed path of the task queued before the kill ran; late and waited never
		// did.
		assertEquals(Collections.singletonList("queued-killed"), order);
	}

	@Test
	public void multiTaskExecutorRunsOnItsThreadsAndDropsWorkAfterKill() throws InterruptedException {
		final MultiTaskExecutor executor = new MultiTaskExecutor("test");
		final List<Boolean> onQueueThread = Collections.synchronizedList(new ArrayList<Boolean>());
		final CountDownLatch done = new CountDownLatch(1);
		executor.postRunnable(new Runnable() {
			@Override
			public void run() {
				onQueueThread.add(executor.isQueueThread());
				// The thrown exception must not stop the second task, which the latch then waits
				// for.
				throw new IllegalStateException("a failing task does not stop the pool");
			}
		});
		executor.postRunnable(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Collections.singletonList(true), onQueueThread);
		// The test thread is not one of the executor's threads.
		assertFalse(executor.isQueueThread());

		executor.kill();
		final List<String> late = Collections.synchronizedList(new ArrayList<String>());
		executor.postRunnable(add(late, "late"));
		// Gives a late task 100 ms in which it could run; the empty list shows it did not.
		Thread.sleep(100);
		assertTrue(late.isEmpty());
	}
}
