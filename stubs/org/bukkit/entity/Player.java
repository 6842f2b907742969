/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	UUID getUniqueId();

	String getName();
}
