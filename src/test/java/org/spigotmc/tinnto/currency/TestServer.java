package org.spigotmc.tinnto.currency;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.spigotmc.tinnto.currency.handler.database.callback.DatabaseCallback;
import org.spigotmc.tinnto.currency.main.TokenAPI;
import org.spigotmc.tinnto.currency.sql.user.User;

/**
 * Runs the plug-in on the stand-in server against the MariaDB database that the README names.
 */
final class TestServer {

	static final Path CONFIG = Path.of("plugins", "TokenAPI", "config.yml");

	private TestServer() {
	}

	/** Drops db_user, points config.yml at the test database and starts the plug-in. */
	static TokenAPI start(int updateDelay, String password) throws Exception {
		update("DROP TABLE IF EXISTS db_user");
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, "data:\n  spigotmc:\n    prefix: '> '\n    update-delay: " + updateDelay
				+ "\n    mysql:\n      host: 127.0.0.1\n      database: tokenapi\n      port: 3306\n      username: tokenapi\n      password: " + password + "\n");
		return (TokenAPI) StandInServer.start();
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/tokenapi", "tokenapi", "tokenapi");
	}

	static void update(String sql, Object... parameters) throws SQLException {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) statement.setObject(i + 1, parameters[i]);
			statement.execute();
		}
	}

	/** The stored balance of the player of that name, or null without a row. */
	static Integer token(String name) throws SQLException {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement("SELECT token FROM db_user WHERE uuid=?")) {
			statement.setString(1, StandInServer.getPlayer(name).getUniqueId().toString());
			try (ResultSet result = statement.executeQuery()) {
				return result.next() ? result.getInt(1) : null;
			}
		}
	}

	static void insert(String name, int token) throws SQLException {
		update("INSERT INTO db_user (uuid, name, token) VALUES (?, ?, ?)", StandInServer.getPlayer(name).getUniqueId().toString(), name, token);
	}

	/** The cached user of the player of that name, or null. */
	static User cached(String name) {
		return TokenAPI.getInstance().getUserSQL().getCache().stream()
				.filter(user -> user.getUniqueId().equals(StandInServer.getPlayer(name).getUniqueId())).findFirst().orElse(null);
	}

	/** Logs the player in and waits until the plug-in has cached them. */
	static StandInPlayer join(String name) throws Exception {
		final StandInPlayer player = StandInServer.join(name);
		await(() -> cached(name) != null);
		return player;
	}

	/** Runs the line and returns the first message that it brings. */
	static String reply(StandInPlayer player, String line) throws Exception {
		final int before = player.getMessages().size();
		assertTrue(StandInServer.dispatch(player, line));
		await(() -> player.getMessages().size() > before);
		return player.getMessages().get(before);
	}

	/** The user that the lookup hands to its callback. */
	static User lookup(Consumer<DatabaseCallback<User>> call) throws Exception {
		final CompletableFuture<User> future = new CompletableFuture<>();
		call.accept(future::complete);
		return future.get(10, TimeUnit.SECONDS);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		final long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(10);
		}
	}
}
