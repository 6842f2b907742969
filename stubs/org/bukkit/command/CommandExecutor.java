/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
