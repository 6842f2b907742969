/*
 * Checks the plug-in's life cycle against a live database: writing and reading the config,
 * enabling with good and bad credentials, caching on login, saving on quit, the periodic flush and
 * the final write on disable. Each test starts through TestServer.start, which first drops
 * db_user, so no test sees another's rows. Outcomes of quits and flushes are polled for with
 * TestServer.await rather than read right after the triggering call.
 */
package org.spigotmc.tinnto.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.spigotmc.tinnto.currency.TestServer.cached;
import static org.spigotmc.tinnto.currency.TestServer.token;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spigotmc.tinnto.currency.main.TokenAPI;
import org.spigotmc.tinnto.currency.sql.user.User;

class TokenAPITest {

	@AfterEach
	void stop() {
		StandInServer.stop();
	}

	@Test
	void firstStartWritesTheDefaultsAndALaterStartReadsTheFile() throws Exception {
		// Without a config file the plug-in writes its defaults, placeholder host included, before
		// anything overwrites them.
		Files.deleteIfExists(TestServer.CONFIG);
		StandInServer.start();
		final String defaults = Files.readString(TestServer.CONFIG);
		assertTrue(defaults.contains("update-delay: 1800") && defaults.contains("host: host") && defaults.contains("port: 3306"), defaults);
		StandInServer.stop();

		// The test values now replace that file; a prefix of "> " proves they were read, and the
		// missing "host: host" proves an existing file is not reset to defaults.
		final TokenAPI plugin = TestServer.start(1800, "tokenapi");
		assertEquals("> ", plugin.getPrefix());
		assertFalse(Files.readString(TestServer.CONFIG).contains("host: host"));
	}

	@Test
	void enableCreatesTheTableAndRegistersTheListenersAndTheCommand() throws Exception {
		final TokenAPI plugin = TestServer.start(1800, "tokenapi");
		assertSame(plugin, TokenAPI.getInstance());
		// A null here rather than an SQLException shows db_user was created again after
		// TestServer.start dropped it.
		assertNull(token("Alice"));
		TestServer.join("Alice");
		// The test server's dispatch is true only when the command has an executor, so this proves
		// the command was wired up.
		assertTrue(StandInServer.dispatch(StandInServer.getPlayer("Alice"), "/token"));
	}

	@Test
	void enableWithAWrongPasswordRegistersNothing() throws Exception {
		// With bad credentials enable stops early: the instance is not set to this plug-in, the
		// pool gives no connection, and the command has no executor, so dispatch gives false.
		final TokenAPI plugin = TestServer.start(1800, "wrong");
		assertNotSame(plugin, TokenAPI.getInstance());
		assertFalse(plugin.getDatabaseHandler().checkConnection());
		assertFalse(StandInServer.dispatch(StandInServer.join("Alice"), "/token"));
	}

	@Test
	void loginCachesNewPlayersWithNoTokensAndReturningOnesWithTheirRowUnderTheCurrentName() throws Exception {
		TestServer.start(1800, "tokenapi");
		// Dave's uuid gets a row under the old name Davy with 7 tokens before he logs in; Erin has
		// none, so she must start at 0.
		TestServer.update("INSERT INTO db_user (uuid, name, token) VALUES (?, 'Davy', 7)", StandInServer.getPlayer("Dave").getUniqueId().toString());
		TestServer.join("Erin");
		TestServer.join("Dave");
		assertEquals(0, cached("Erin").getToken());
		assertEquals(7, cached("Dave").getToken());
		assertEquals("Dave", cached("Dave").getName());
	}

	@Test
	void quitWritesTheRowAndDropsTheUser() throws Exception {
		TestServer.start(1800, "tokenapi");
		TestServer.join("Alice").setOp(true);
		TestServer.join("Bob");
		// Bob goes from 0 to 5 in the cache only, so the row can hold 5 only if the quit wrote it.
		TestServer.reply(StandInServer.getPlayer("Alice"), "/token add Bob 5");
		StandInServer.quit("Bob");
		TestServer.await(() -> Integer.valueOf(5).equals(token("Bob")));
		assertNull(cached("Bob"));
	}

	@Test
	void theFlushWritesEveryCachedUserAndKeepsOnlyTheOnlineOnes() throws Exception {
		// An update-delay of 10 instead of 1800 makes the periodic flush come round within the
		// ten-second wait.
		final TokenAPI plugin = TestServer.start(10, "tokenapi");
		// Logins at once load their users on several threads together.
		final List<String> names = IntStream.range(0, 30).mapToObj(i -> "Player" + i).toList();
		names.forEach(StandInServer::join);
		// Olga never joins, so she is cached while offline; the flush must write her 9 tokens and
		// then drop her.
		final User offline = new User(StandInServer.getPlayer("Olga").getUniqueId(), "Olga");
		offline.setToken(9);
		plugin.getUserSQL().createUser(offline);

		TestServer.await(() -> cached("Olga") == null && Integer.valueOf(9).equals(token("Olga")));
		// Each of the 30 online players must get a row from a flush and still be cached
		// afterwards.
		for (final String name : names) {
			TestServer.await(() -> token(name) != null);
			assertNotNull(cached(name), name);
		}
	}

	@Test
	void disableWritesEveryCachedUserAndClosesTheDatabase() throws Exception {
		final TokenAPI plugin = TestServer.start(1800, "tokenapi");
		TestServer.join("Alice");
		final User offline = new User(StandInServer.getPlayer("Olga").getUniqueId(), "Olga");
		offline.setToken(4);
		plugin.getUserSQL().createUser(offline);
		// Stopping disables the plug-in, which must write both cached users, Alice's 0 and offline
		// Olga's 4, and close the pool so checkConnection reports false.
		StandInServer.stop();
		assertEquals(0, token("Alice"));
		assertEquals(4, token("Olga"));
		assertFalse(plugin.getDatabaseHandler().checkConnection());
	}
}
