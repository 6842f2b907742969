/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

	public PlayerLoginEvent(Player player) {
		super(player);
	}
}
