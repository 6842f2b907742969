/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.command;

import java.util.List;

public abstract class Command {

	private final String name;

	protected Command(String name) {
		this.name = name;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

	public String getName() {
		return name;
	}
}
