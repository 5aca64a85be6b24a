/*
 * Sits in front of a ScheduledThreadPoolExecutor. Every schedule variant delegates to the executor
 * and passes the future through keep, which trims the tracked list. Plain execute and the shutdown
 * methods go straight to the executor and are never tracked, and submit and invoke from
 * AbstractExecutorService end up in execute. The cap therefore applies only to delayed and
 * periodic work.
 */
package com.elnebex.android.client.utility;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps at most size scheduled tasks pending: a newer schedule cancels the oldest pending one.
 */
public class SizedLIFOScheduledExecutorService extends AbstractExecutorService implements ScheduledExecutorService {

	private final ScheduledThreadPoolExecutor executor;
	private final int size;
	/**
	 * Oldest future at the head, newest at the tail. ArrayDeque is not thread-safe, so it is
	 * touched only inside the synchronized keep.
	 */
	private final Deque<ScheduledFuture<?>> pending = new ArrayDeque<ScheduledFuture<?>>();

	public SizedLIFOScheduledExecutorService(ScheduledThreadPoolExecutor executor, int size) {
		this.executor = executor;
		this.size = size;
	}

	/**
	 * Synchronized, so concurrent schedule calls cannot interleave the pruning, the append and the
	 * trimming.
	 */
	private synchronized <V> ScheduledFuture<V> keep(ScheduledFuture<V> future) {
		for (Iterator<ScheduledFuture<?>> i = pending.iterator(); i.hasNext(); ) {
			// isDone covers completed, failed and cancelled tasks alike, so these no longer use up
			// a slot; a periodic task stays in the deque until it is cancelled.
			if (i.next().isDone()) {
				i.remove();
			}
		}
		pending.addLast(future);
		while (pending.size() > size) {
			// cancel(false) lets a task that is already running finish. With size 1, scheduling A
			// and then B cancels A if it has not finished; with size 0, the new future itself is
			// the one removed and cancelled.
			pending.removeFirst().cancel(false);
		}
		// The future is returned even if it was cancelled just above.
		return future;
	}

	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return keep(executor.schedule(command, delay, unit));
	}

	@Override
	public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		return keep(executor.schedule(callable, delay, unit));
	}

	@Override
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return keep(executor.scheduleAtFixedRate(command, initialDelay, period, unit));
	}

	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return keep(executor.scheduleWithFixedDelay(command, initialDelay, delay, unit));
	}

	@Override
	public void execute(Runnable command) {
		executor.execute(command);
	}

	@Override
	public void shutdown() {
		executor.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return executor.shutdownNow();
	}

	@Override
	public boolean isShutdown() {
		return executor.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return executor.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return executor.awaitTermination(timeout, unit);
	}
}
