/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

	/** delay and period are in ticks, 20 a second. */
	BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

	void cancelTasks(Plugin plugin);
}
