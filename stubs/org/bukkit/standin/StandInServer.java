/*
 * Stand-in for a Bukkit server, not a real one: it loads the plug-in that plugin.yml names, fires
 * login and quit events, hands it command lines and tab completions, and runs its tasks. main()
 * plays it from the console.
 */
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

	private static final StandInScheduler scheduler = new StandInScheduler();
	private static final StandInPluginManager pluginManager = new StandInPluginManager();
	private static final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
	private static final Map<UUID, Player> online = new ConcurrentHashMap<>();
	private static JavaPlugin plugin;

	private StandInServer() {
	}

	/**
	 * Lines: join NAME, quit NAME, op NAME, NAME /LINE, tab NAME /LINE, stop. Messages to players
	 * are printed as [NAME] message.
	 */
	public static void main(String[] args) throws Exception {
		start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null && !line.equals("stop")) {
			final String[] words = line.split(" ", 3);
			if (words.length == 2 && words[0].equals("join")) {
				join(words[1]);
			} else if (words.length == 2 && words[0].equals("quit")) {
				quit(words[1]);
			} else if (words.length == 2 && words[0].equals("op")) {
				getPlayer(words[1]).setOp(true);
			} else if (words.length == 3 && words[0].equals("tab") && words[2].startsWith("/")) {
				System.out.println(tabComplete(getPlayer(words[1]), words[2]));
			} else if (words.length >= 2 && line.indexOf(" /") == words[0].length()) {
				if (!dispatch(getPlayer(words[0]), line.substring(words[0].length() + 1))) System.out.println("Unknown command.");
			} else if (!line.isBlank()) {
				System.out.println("Lines: join NAME, quit NAME, op NAME, NAME /LINE, tab NAME /LINE, stop");
			}
		}
		stop();
	}

	/** Creates the class that plugin.yml names, with plugins/ made as on a server, then loads and enables it. */
	public static JavaPlugin start() throws ReflectiveOperationException {
		new File("plugins").mkdir();
		plugin = (JavaPlugin) Class.forName((String) readDescription().get("main")).getDeclaredConstructor().newInstance();
		plugin.onLoad();
		plugin.onEnable();
		return plugin;
	}

	/** Disables the plug-in, cancels its tasks and drops its listeners; players are forgotten. */
	public static void stop() {
		plugin.onDisable();
		scheduler.cancelTasks(plugin);
		pluginManager.unregisterAll(plugin);
		online.clear();
		players.clear();
	}

	public static Map<String, Object> readDescription() {
		try (InputStream stream = StandInServer.class.getResourceAsStream("/plugin.yml")) {
			return new Yaml().load(stream);
		} catch (Exception exception) {
			throw new IllegalStateException("plugin.yml cannot be read", exception);
		}
	}

	/** The player of that name, known from here on, online or not. */
	public static StandInPlayer getPlayer(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	/** Fires PlayerLoginEvent, then the player is online. */
	public static StandInPlayer join(String name) {
		final StandInPlayer player = getPlayer(name);
		pluginManager.callEvent(new PlayerLoginEvent(player));
		online.put(player.getUniqueId(), player);
		return player;
	}

	/** Fires PlayerQuitEvent, then the player is offline. */
	public static void quit(String name) {
		final StandInPlayer player = getPlayer(name);
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(player.getUniqueId());
	}

	/** Runs a line such as "/token add Bob 5"; false when no executor takes it. */
	public static boolean dispatch(CommandSender sender, String line) {
		final String[] words = line.substring(1).split(" ");
		final PluginCommand command = plugin.getCommand(words[0]);
		return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Completions for the last word of a partial line; a line ending in a space completes an empty word. */
	public static List<String> tabComplete(CommandSender sender, String line) {
		final String[] words = line.substring(1).split(" ", -1);
		final PluginCommand command = plugin.getCommand(words[0]);
		return command == null ? Collections.emptyList() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Collection<Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(online.values());
	}

	public static Player getPlayer(UUID id) {
		return online.get(id);
	}
}
