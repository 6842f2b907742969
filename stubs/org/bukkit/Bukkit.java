/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.standin.StandInServer;

public final class Bukkit {

	private Bukkit() {
	}

	public static BukkitScheduler getScheduler() {
		return StandInServer.getScheduler();
	}

	public static PluginManager getPluginManager() {
		return StandInServer.getPluginManager();
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return StandInServer.getOnlinePlayers();
	}

	/** The online player with this uuid, or null. */
	public static Player getPlayer(UUID id) {
		return StandInServer.getPlayer(id);
	}
}
