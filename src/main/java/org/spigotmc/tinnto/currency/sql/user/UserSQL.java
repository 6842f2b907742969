/*
 * Keeps User records in an in-memory cache backed by the db_user table. load and both getUser
 * lookups fill the cache from queries, and createUser adds users without writing them. The timer
 * started in open writes every cached user with REPLACE INTO and then keeps only online ones.
 * close writes everything and empties the cache.
 */
package org.spigotmc.tinnto.currency.sql.user;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.spigotmc.tinnto.currency.handler.database.callback.DatabaseCallback;
import org.spigotmc.tinnto.currency.handler.database.runnable.QueryRunnable;
import org.spigotmc.tinnto.currency.handler.database.runnable.UpdateRunnable;
import org.spigotmc.tinnto.currency.main.TokenAPI;
import org.spigotmc.tinnto.currency.sql.SQL;

public class UserSQL implements SQL, SQL.Loadable<User> {
	
	private final TokenAPI plugin;
	/**
	 * A CopyOnWriteArrayList lets the async timer and other callers iterate a snapshot while
	 * entries are added or removed.
	 */
	private final List<User> cache;

	public UserSQL(TokenAPI plugin) {
		this.plugin = plugin; this.cache = new CopyOnWriteArrayList<>();
	}

	@Override
	public void open() {
		// Runs off the main thread, first after the configured delay and then once per delay, e.g.
		// every 1800 ticks.
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
			// Works on a copy, so that removals from temporary decide what later leaves the real
			// cache.
			List<User> temporary = new LinkedList<>(cache);
			if(temporary.size() != 0) {
				// Save every cached user; online users stay cached, the rest are dropped
				Iterator<User> iterator = temporary.iterator();
				while(iterator.hasNext()) {
					User user = iterator.next();
					new UpdateRunnable(plugin, "REPLACE INTO db_user (uuid, name, token) VALUES (?, ?, ?);", 
							true, new Object[]{user.getUniqueId().toString(), user.getName(), user.getToken()}).run();
					if(user.isOnline()) iterator.remove();
				}
				// Only the users left in the copy, the offline ones, are removed from the cache.
				this.cache.removeAll(temporary);
			} else return;
		}, plugin.getDelay(), plugin.getDelay());
	}
	
	@Override
	public void close() {
		if(cache.size() != 0) {
			for(User user : cache) {
				new UpdateRunnable(plugin, "REPLACE INTO db_user (uuid, name, token) VALUES (?, ?, ?);", false, 
						new Object[]{user.getUniqueId().toString(), user.getName(), user.getToken()}).run();
			}
			cache.clear();
		} else return;
	}

	@Override
	public void load(UUID uuid, DatabaseCallback<User> callback) {
		if(cache.size() != 0) {
			cacheSearch: for(User user : cache) {
				// Drops any cached entry before the query, so the freshly read row replaces it;
				// break stops after the first match.
				if(user.getUniqueId().equals(uuid)) { this.cache.remove(user); break cacheSearch; }
			} 
		}
		// A missing row gives the callback null; on SQLException the callback is not called at
		// all, and the result set is closed either way.
		new QueryRunnable(plugin, "SELECT * FROM db_user WHERE uuid=?", true, (resultSet) -> {
			try {
				if(resultSet.next()) {
					User user = new User(uuid, resultSet.getString("name"));
					user.setToken(resultSet.getInt("token"));
					this.cache.add(user); callback.run(user);
				} else callback.run(null);
			} catch (SQLException exception) { exception.printStackTrace(); } finally {
				try {
					resultSet.close();
				} catch (SQLException exception) { exception.printStackTrace(); }
			}
		}, new Object[]{uuid.toString()}).run();
	}
	
	/**
	 * Writes and uncaches only the first cached user with this UUID; a UUID that is not cached is
	 * ignored and the database is not touched.
	 */
	@Override
	public void save(UUID uuid) {		
		if(cache.size() != 0) {
			for (User user : cache) {
				if(user.getUniqueId().equals(uuid)) {
					new UpdateRunnable(plugin, "REPLACE INTO db_user (uuid, name, token) VALUES (?, ?, ?);", 
							true, new Object[]{user.getUniqueId().toString(), user.getName(), user.getToken()}).run();
					
					cache.remove(user); return;
				}		
			}		
		} else return;
	}
	
	public void createUser(User user) {
		this.cache.add(user);
	}
	
	/**
	 * Deletes the row only when the user is cached; an uncached UUID leaves the table unchanged.
	 */
	public void deleteUser(UUID uuid) {
		if(cache.size() != 0) {
			cacheSearch: for (User user : cache) {								
				if(user.getUniqueId().equals(uuid)) {
					new UpdateRunnable(plugin, "DELETE FROM db_user WHERE uuid=?", true, new Object[]{user.getUniqueId().toString()}).run();
					
					this.cache.remove(user); break cacheSearch;
				}
			}
		} else return;
	}
	
	/**
	 * The cache match ignores case, but the DELETE uses the cached name's exact spelling.
	 */
	public void deleteUser(String name) {
		if(cache.size() != 0) {
			cacheSearch: for (User user : cache) {
				if(user.getName().equalsIgnoreCase(name)) {
					new UpdateRunnable(plugin, "DELETE FROM db_user WHERE name=?", true, new Object[]{user.getName()}).run();
					
					this.cache.remove(user); break cacheSearch;
				}
			}
		} else return;
	}
	
	/**
	 * A cache hit answers at once; on a miss the row is queried and cached, so the next lookup
	 * skips the database.
	 */
	public void getUser(UUID uuid, DatabaseCallback<User> callback) {
		if(cache.size() != 0) {
			for (User user : cache) {
				if(user.getUniqueId().equals(uuid)) {
					callback.run(user); return;
				}
			}
		} new QueryRunnable(plugin, "SELECT * FROM db_user WHERE uuid=?", true, (resultSet) -> {
			try {
				if(resultSet.next()) {
					User user = new User(uuid, resultSet.getString("name"));
					user.setToken(resultSet.getInt("token"));
					this.cache.add(user); callback.run(user);
				} else callback.run(null);
			} catch (SQLException exception) { exception.printStackTrace(); } finally {
				try {
					resultSet.close();
				} catch (SQLException exception) { exception.printStackTrace(); }
			}
		}, new Object[]{uuid.toString()}).run();
	}
	
	/**
	 * On a database hit the new User keeps the name as passed in, not the stored spelling.
	 */
	public void getUser(String name, DatabaseCallback<User> callback) {
		if(cache.size() != 0) {
			for (User user : cache) {
				if(user.getName().equalsIgnoreCase(name)) {
					callback.run(user); return;
				}
			}
		} new QueryRunnable(plugin, "SELECT * FROM db_user WHERE name=?", true, (resultSet) -> {
			try {
				if(resultSet.next()) {
					User user = new User(UUID.fromString(resultSet.getString("uuid")), name);
					user.setToken(resultSet.getInt("token"));
					this.cache.add(user); callback.run(user);
				} else callback.run(null);
			} catch (SQLException exception) { exception.printStackTrace(); } finally {
				try {
					resultSet.close();
				} catch (SQLException exception) { exception.printStackTrace(); }
			}
		}, new Object[]{name}).run();
	}

	public TokenAPI getPlugin() {
		return plugin;
	}

	/**
	 * Returns the live list, so caller changes affect what the timer and close write.
	 */
	public List<User> getCache() {
		return cache;
	}
}
