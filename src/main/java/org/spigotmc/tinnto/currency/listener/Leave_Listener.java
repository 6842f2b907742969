/*
 * Handles the quit event by passing the leaving player's uuid to the UserSQL of the plug-in given
 * at construction; TokenAPITest's quit test shows the stored row then holds the cached balance.
 */
package org.spigotmc.tinnto.currency.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.spigotmc.tinnto.currency.main.TokenAPI;

public class Leave_Listener implements Listener {

	private final TokenAPI plugin;

	public Leave_Listener(TokenAPI plugin) {
		this.plugin = plugin;
	}

	/**
	 * Writes the player's row and drops the cached user.
	 */
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		plugin.getUserSQL().save(event.getPlayer().getUniqueId());
	}

	public TokenAPI getPlugin() {
		return plugin;
	}
}
