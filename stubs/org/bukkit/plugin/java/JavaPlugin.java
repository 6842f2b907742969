/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInServer;

/** Takes its name and commands from plugin.yml; its data folder is plugins/NAME. */
public abstract class JavaPlugin implements Plugin {

	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final File dataFolder;

	@SuppressWarnings("unchecked")
	public JavaPlugin() {
		final Map<String, Object> description = StandInServer.readDescription();
		this.dataFolder = new File("plugins", (String) description.get("name"));
		final Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
		for (final String name : declared.keySet()) {
			commands.put(name.toLowerCase(), new PluginCommand());
		}
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** A command that plugin.yml declares, its name matched ignoring case; null for any other. */
	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}
}
