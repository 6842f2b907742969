/* Stand-in for a Bukkit server's scheduler: async tasks run on a thread pool, 20 ticks a second. */
package org.bukkit.standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs a plug-in's async tasks on four daemon threads at 50 ms a tick, and keeps each plug-in's
 * futures so cancelTasks can stop them.
 */
final class StandInScheduler implements BukkitScheduler {

	private static final long MILLISECONDS_PER_TICK = 50;

	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, task -> {
		final Thread thread = new Thread(task, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<Plugin, List<Future<?>>> tasks = new ConcurrentHashMap<>();

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		// Unlike Bukkit, which refuses tasks from a disabled plug-in, this stub has no such check.
		return track(plugin, executor.submit(logged(task)));
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return track(plugin, executor.scheduleAtFixedRate(logged(task), delay * MILLISECONDS_PER_TICK, period * MILLISECONDS_PER_TICK, TimeUnit.MILLISECONDS));
	}

	@Override
	public void cancelTasks(Plugin plugin) {
		final List<Future<?>> futures = tasks.remove(plugin);
		if (futures != null) futures.forEach(future -> future.cancel(false));
	}

	/** A task's exception is printed, as a server logs it, and a timer goes on. */
	private static Runnable logged(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException exception) {
				exception.printStackTrace();
			}
		};
	}

	private BukkitTask track(Plugin plugin, Future<?> future) {
		final List<Future<?>> futures = tasks.computeIfAbsent(plugin, key -> new CopyOnWriteArrayList<>());
		futures.removeIf(Future::isDone);
		futures.add(future);
		return () -> future.cancel(false);
	}
}
