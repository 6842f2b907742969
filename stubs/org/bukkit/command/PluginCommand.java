/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

public final class PluginCommand extends Command {

	private CommandExecutor executor;

	/** False when no executor is set or it returns false. */
	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor != null && executor.onCommand(sender, this, label, args);
	}

	/** Asks the executor when it is a TabCompleter; no completions otherwise. */
	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return executor instanceof TabCompleter ? ((TabCompleter) executor).onTabComplete(sender, this, alias, args) : Collections.emptyList();
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
