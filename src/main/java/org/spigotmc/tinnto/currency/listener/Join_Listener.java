/*
 * On each player login, loads the player's stored record through the user store, then either
 * caches a brand new record or refreshes the stored one's name and marks both as online.
 */
package org.spigotmc.tinnto.currency.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.spigotmc.tinnto.currency.main.TokenAPI;
import org.spigotmc.tinnto.currency.sql.user.User;

public class Join_Listener implements Listener {

	private final TokenAPI plugin;

	public Join_Listener(TokenAPI plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onLogin(PlayerLoginEvent event) {
		// The callback gets null when no db_user row matches the UUID; a new User is only placed
		// in the cache by createUser and reaches the table on a later save.
		Player player = event.getPlayer(); plugin.getUserSQL().load(player.getUniqueId(), (storedUser) -> {
			if(storedUser == null) {
				User user = new User(player.getUniqueId(), player.getName()); user.setOnline(true);
				plugin.getUserSQL().createUser(user);
			} else {
				storedUser.setName(player.getName()); storedUser.setOnline(true);
			}
		});
	}

	public TokenAPI getPlugin() {
		return plugin;
	}
}
