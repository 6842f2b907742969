/*
 * Plugin entry point that reads settings from config.yml, connects to MySQL, makes sure the
 * db_user table exists and wires up the user store, listeners and the token command. onLoad has to
 * run before onEnable, because onEnable reads the configuration field that onLoad fills. onEnable
 * sets up everything past the connection only when the connection check passes. onDisable flushes
 * cached users before closing the connection.
 */
package org.spigotmc.tinnto.currency.main;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.spigotmc.tinnto.currency.command.Token_Command;
import org.spigotmc.tinnto.currency.handler.database.DatabaseHandler;
import org.spigotmc.tinnto.currency.handler.database.runnable.UpdateRunnable;
import org.spigotmc.tinnto.currency.listener.Join_Listener;
import org.spigotmc.tinnto.currency.listener.Leave_Listener;
import org.spigotmc.tinnto.currency.sql.user.UserSQL;

public class TokenAPI extends JavaPlugin {

	/**
	 * Assigned only in init, so getInstance returns null until an enable whose connection check
	 * succeeded.
	 */
	private static TokenAPI instance;
	private String prefix;
	private YamlConfiguration configuration;
	private DatabaseHandler databaseHandler;
	private UserSQL userSQL;
	/**
	 * Update delay in server ticks, used by UserSQL as both the first delay and the period of its
	 * save timer; the default 1800 is 90 seconds at 20 ticks per second.
	 */
	private int delay;

	public static TokenAPI getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		this.prefix = configuration.getString("data.spigotmc.prefix");
		this.delay = configuration.getInt("data.spigotmc.update-delay");
		this.databaseHandler = new DatabaseHandler(this, configuration.getString("data.spigotmc.mysql.host"),
				configuration.getString("data.spigotmc.mysql.database"),
				configuration.getInt("data.spigotmc.mysql.port"),
				configuration.getString("data.spigotmc.mysql.username"),
				configuration.getString("data.spigotmc.mysql.password"));
		this.databaseHandler.openConnection();
		// On a failed check onEnable returns without creating userSQL or registering listeners and
		// the command.
		if(databaseHandler.checkConnection()) {
			new UpdateRunnable(this, "CREATE TABLE IF NOT EXISTS db_user (uuid VARCHAR(64), name VARCHAR(16), token INT, PRIMARY KEY(uuid));", true, new Object[0]).run();
			this.userSQL = new UserSQL(this); userSQL.open();
			init(Bukkit.getPluginManager());
			super.onEnable();
		} else return;
	}

	@Override
	public void onDisable() {
		// Cached users are written through the still-open connection, so this has to come before
		// closeConnection.
		if(databaseHandler.checkConnection()) userSQL.close();
		
		this.databaseHandler.closeConnection();
		super.onDisable();
	}
	
	@Override
	public void onLoad() {
		File file = new File(getDataFolder().getPath(), "config.yml");
		// mkdir creates only the data folder, the file's direct parent, not any missing folders
		// above it.
		file.getParentFile().mkdir();
		
		try {
			// Bukkit returns an empty configuration for a missing file, so loading before
			// createNewFile does not fail.
			this.configuration = YamlConfiguration.loadConfiguration(file);
			// createNewFile returns true only when no file existed, so the defaults are written
			// once and an existing config is kept as loaded.
			if (file.createNewFile()) {
				this.configuration.set("data.spigotmc.prefix", "§7•§8● §2TokenAPI §8» ");
				this.configuration.set("data.spigotmc.update-delay", 1800);
				this.configuration.set("data.spigotmc.mysql.host", "host");
				this.configuration.set("data.spigotmc.mysql.database", "database");
				this.configuration.set("data.spigotmc.mysql.port", 3306);
				this.configuration.set("data.spigotmc.mysql.username", "username");
				this.configuration.set("data.spigotmc.mysql.password", "password");
				this.configuration.save(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		super.onLoad();
	}
	
	private void init(PluginManager pluginManager) {
		pluginManager.registerEvents(new Join_Listener(this), this);
		pluginManager.registerEvents(new Leave_Listener(this), this);
		getCommand("token").setExecutor(new Token_Command(this));
		instance = this;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getDelay() {
		return delay;
	}

	public DatabaseHandler getDatabaseHandler() {
		return databaseHandler;
	}

	public UserSQL getUserSQL() {
		return userSQL;
	}	
}
