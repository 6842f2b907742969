/* Stand-in for a player on a Bukkit server, the host's side of the Player type. */
package org.bukkit.standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public final class StandInPlayer implements Player {

	private final String name;
	private final UUID uniqueId;
	private final List<String> messages = new CopyOnWriteArrayList<>();
	private volatile boolean op;

	/** The uuid is derived from the name as an offline-mode server derives it. */
	StandInPlayer(String name) {
		this.name = name;
		this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public UUID getUniqueId() {
		return uniqueId;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Printed as [NAME] message, and kept. */
	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message);
	}

	/** An op holds every permission; nobody else holds any. */
	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Every message received so far, oldest first. */
	public List<String> getMessages() {
		return messages;
	}
}
