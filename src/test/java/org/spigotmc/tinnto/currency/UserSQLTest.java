/*
 * Exercises UserSQL lookups and deletes and a raw QueryRunnable against a table seeded with Bob at
 * 5 and Carl at 3 tokens, neither of them online. Lookups answer through a callback, which
 * TestServer.lookup turns into a blocking wait of at most ten seconds.
 */
package org.spigotmc.tinnto.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.spigotmc.tinnto.currency.TestServer.lookup;
import static org.spigotmc.tinnto.currency.TestServer.token;

import java.util.UUID;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spigotmc.tinnto.currency.handler.database.runnable.QueryRunnable;
import org.spigotmc.tinnto.currency.main.TokenAPI;
import org.spigotmc.tinnto.currency.sql.user.User;
import org.spigotmc.tinnto.currency.sql.user.UserSQL;

/**
 * Calls as another plug-in makes them, through TokenAPI.getInstance().getUserSQL().
 */
class UserSQLTest {

	private UserSQL userSQL;

	@BeforeEach
	void start() throws Exception {
		TestServer.start(1800, "tokenapi");
		TestServer.insert("Bob", 5);
		TestServer.insert("Carl", 3);
		this.userSQL = TokenAPI.getInstance().getUserSQL();
	}

	@AfterEach
	void stop() {
		StandInServer.stop();
	}

	@Test
	void getUserReadsTheTableOnceAndThenTheCache() throws Exception {
		final UUID bob = StandInServer.getPlayer("Bob").getUniqueId();
		final User fromTable = lookup(callback -> userSQL.getUser(bob, callback));
		assertEquals(5, fromTable.getToken());
		// The name lookup ignores case and returns the very object cached by the uuid lookup, so
		// the table is not read again.
		assertSame(fromTable, lookup(callback -> userSQL.getUser("BOB", callback)));
		assertEquals(3, lookup(callback -> userSQL.getUser("Carl", callback)).getToken());
		// An unknown uuid reaches the callback as null.
		assertNull(lookup(callback -> userSQL.getUser(UUID.randomUUID(), callback)));
	}

	@Test
	void deleteUserRemovesTheRowByUuidAndByName() throws Exception {
		final UUID bob = StandInServer.getPlayer("Bob").getUniqueId();
		lookup(callback -> userSQL.getUser(bob, callback));
		lookup(callback -> userSQL.getUser("Carl", callback));
		userSQL.deleteUser(bob);
		// Name deletes ignore case too; both rows vanish and the cache, filled by the two lookups,
		// ends empty.
		userSQL.deleteUser("carl");
		TestServer.await(() -> token("Bob") == null && token("Carl") == null);
		assertEquals(0, userSQL.getCache().size());
	}

	@Test
	void aQueryOnTheCallingThreadAnswersBeforeRunReturns() throws Exception {
		// Starting at -1 tells a callback that never ran apart from a count of 0.
		final int[] count = {-1};
		new QueryRunnable(TokenAPI.getInstance(), "SELECT COUNT(*) FROM db_user WHERE token > ?", false, result -> {
			try {
				result.next();
				count[0] = result.getInt(1);
			} catch (final Exception exception) {
				throw new IllegalStateException(exception);
			}
		}, new Object[] {4}).run();
		// Calling run directly runs the query on this thread, so count is set before run returns;
		// only Bob's 5 exceeds 4, Carl has 3, giving 1.
		assertEquals(1, count[0]);
	}
}
