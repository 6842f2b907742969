/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String name);
}
