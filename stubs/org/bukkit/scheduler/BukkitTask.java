/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.scheduler;

public interface BukkitTask {

	void cancel();
}
