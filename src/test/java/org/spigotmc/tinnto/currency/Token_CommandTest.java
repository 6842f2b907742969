/*
 * Drives the /token command and its tab completion as Alice and Bob, reading the chat lines they
 * receive. Messages are German and begin with the configured "> " prefix, so checks use endsWith
 * or contains, or strip the first two characters. Permission is modeled by op: Alice becomes op
 * where a test needs the management subcommands, while Bob stays a plain target whose balance
 * starts at 0.
 */
package org.spigotmc.tinnto.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.spigotmc.tinnto.currency.TestServer.cached;
import static org.spigotmc.tinnto.currency.TestServer.reply;

import java.util.List;

import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Token_CommandTest {

	private StandInPlayer alice;
	private StandInPlayer bob;

	@BeforeEach
	void start() throws Exception {
		TestServer.start(1800, "tokenapi");
		this.alice = TestServer.join("Alice");
		this.bob = TestServer.join("Bob");
	}

	@AfterEach
	void stop() {
		StandInServer.stop();
	}

	@Test
	void tokenShowsTheOwnBalanceOrThatThePlayerHasNoRow() throws Exception {
		// Setting the cached user directly shows the balance is read from the cache, not the
		// table.
		cached("Alice").setToken(1);
		assertTrue(reply(alice, "/token").endsWith("§7Du besitzt derzeit §a1 §7Token§8."));
		// Ghost never joined, so he has neither cached user nor row.
		assertTrue(reply(StandInServer.getPlayer("Ghost"), "/token").contains("Du existierst nicht"));
	}

	@Test
	void tokenNameShowsAnotherBalanceOrThatTheNameIsUnknown() throws Exception {
		// Carl is offline and only in the table, so the name lookup must go to the database.
		TestServer.insert("Carl", 5);
		assertTrue(reply(alice, "/token Carl").endsWith("§eCarl §7besitzt derzeit §a5 §7Token§8'§7s§8."));
		assertTrue(reply(alice, "/token Nobody").contains("Der Spieler existiert nicht"));
	}

	@Test
	void helpShowsTheManagementLinesOnlyWithThePermission() throws Exception {
		// Uppercase HELP and an unknown two-argument line both print help; 12 messages from two
		// calls means 6 lines each, none of them the set line.
		StandInServer.dispatch(alice, "/token HELP");
		StandInServer.dispatch(alice, "/token a b");
		assertEquals(12, alice.getMessages().size());
		assertFalse(alice.getMessages().stream().anyMatch(message -> message.contains("set <Player>")));
		alice.setOp(true);
		// Four arguments also fall back to help, which for an op includes the management lines.
		StandInServer.dispatch(alice, "/token a b c d");
		assertTrue(alice.getMessages().stream().anyMatch(message -> message.endsWith("§7/Token set <Player> <Amount>")));
	}

	@Test
	void managementIsRefusedWithoutThePermissionOrForBadAmounts() throws Exception {
		assertTrue(reply(alice, "/token add Bob 5").contains("keine Berechtigung"));
		alice.setOp(true);
		// set accepts 0 but not -1, while add and remove need at least 1; removing 1 from Bob's 0
		// is refused for too few tokens.
		assertTrue(reply(alice, "/token set Bob -1").contains("nicht kleiner als 0"));
		assertTrue(reply(alice, "/token add Bob 0").contains("nicht kleiner als 1"));
		assertTrue(reply(alice, "/token remove Bob 0").contains("nicht kleiner als 1"));
		assertTrue(reply(alice, "/token remove Bob 1").contains("nicht genügend"));
		// A non-numeric amount falls back to help, whose last line is the separator.
		assertTrue(reply(alice, "/token add Bob five").endsWith("§8§m------------------------------"));
		assertTrue(reply(alice, "/token set Nobody 1").contains("Der Spieler existiert nicht"));
		// After all the refusals Bob still has 0 tokens and was never told anything.
		assertEquals(0, cached("Bob").getToken());
		assertTrue(bob.getMessages().isEmpty());
	}

	@Test
	void setAddAndRemoveChangeTheBalanceAndTellAnOnlineTarget() throws Exception {
		alice.setOp(true);
		assertTrue(reply(alice, "/token add Bob 5").endsWith("§7Du hast §eBob §a5 §7Token§8'§7s hinzugefügt§8."));
		assertTrue(reply(alice, "/token remove Bob 5").endsWith("§a5 §7Token§8'§7s entfernt§8."));
		assertEquals(0, cached("Bob").getToken());
		assertTrue(reply(alice, "/token set Bob 0").endsWith("§7Du hast §eBob§8'§es §7Token§8'§7s auf §a0 §7gesetzt§8."));
		// substring(2) drops the two-character "> " prefix, leaving the three notices Bob got for
		// add, remove and set.
		assertEquals(List.of("§7Dir wurden §a5 §7Token§8'§7s hinzugefügt§8.", "§7Dir wurden §a5 §7Token§8'§7s entfernt§8.", "§7Deine Token§8'§7s wurden auf §a0 §7gesetzt§8."),
				bob.getMessages().stream().map(message -> message.substring(2)).toList());
	}

	@Test
	void tabCompletionFiltersByPrefixAndPermission() throws Exception {
		// Completion ignores case ("H" gives help) and offers a non-op neither management words
		// nor names.
		assertEquals(List.of("help"), StandInServer.tabComplete(alice, "/token H"));
		assertEquals(List.of(), StandInServer.tabComplete(alice, "/token set "));
		alice.setOp(true);
		// For an op, "a" matches both the subcommand add and the player Alice.
		assertEquals(List.of("add", "Alice"), StandInServer.tabComplete(alice, "/token a"));
		assertTrue(StandInServer.tabComplete(alice, "/token ").containsAll(List.of("help", "set", "add", "remove", "Alice", "Bob")));
		assertEquals(List.of("Bob"), StandInServer.tabComplete(alice, "/token remove b"));
		// A player name as first argument takes no further completion.
		assertEquals(List.of(), StandInServer.tabComplete(alice, "/token Bob "));
	}
}
