package org.spigotmc.tinnto.currency.sql.user;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The cached record of one db_user row. Amounts are not checked here; Token_Command checks them.
 */
public class User {

	private final UUID uniqueId;
	private String name;
	private int token;
	private boolean online;

	public User(UUID uniqueId, String name) {
		this.uniqueId = uniqueId; this.name = name;
	}

	public void addToken(int token) {
		this.token += token;
	}

	public void removeToken(int token) {
		this.token -= token;
	}

	/**
	 * The online player with this uuid, or null.
	 */
	public Player getPlayer() {
		return Bukkit.getPlayer(uniqueId);
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getToken() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
