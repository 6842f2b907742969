/*
 * Handles the token command for players only. With no arguments it reports the sender's own
 * balance, and with one argument it shows help or looks up another user by name. With three
 * arguments, a holder of the System.Token permission can set, add or remove a user's tokens. Every
 * lookup goes through the plugin's user SQL handler, which hands the found user, or null, to a
 * callback where the reply is built and any change is applied through the user object. Tab
 * completion offers the same subcommands, filtered by permission, plus online player names
 * matching the typed prefix.
 */
package org.spigotmc.tinnto.currency.command;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.spigotmc.tinnto.currency.main.TokenAPI;

/**
 * Acts as both command executor and tab completer, keeping only the plugin reference, which
 * supplies the message prefix and the user store.
 */
public class Token_Command implements TabExecutor {

    private final TokenAPI plugin;

    public Token_Command(final TokenAPI plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so the server never prints the command's own usage text; all feedback,
     * including help for a wrong argument count, is sent from here. Senders that are not players
     * get no reply at all.
     */
    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if(sender instanceof Player) {
            final Player player = (Player) sender;
            if(args.length == 0) {
                this.plugin.getUserSQL().getUser(player.getUniqueId(), user -> {
                    if(user != null) {
                        // The plural wording is chosen for every count except exactly 1, so a
                        // balance of 0 reads as plural.
                        sender.sendMessage(this.plugin.getPrefix() + "§7Du besitzt derzeit §a" + user.getToken() + " " + (user.getToken() == 1 ? "§7Token" : "§7Token§8'§7s") + "§8.");
                    } else sender.sendMessage(this.plugin.getPrefix() + "§cDu existierst nicht in unserer Datenbank§8!");
                });
            } else if(args.length == 1) {
                // "help" is checked first, in any letter case, so it is never passed on as a
                // player name.
                if(args[0].equalsIgnoreCase("help")) {
                    this.sendHelp(sender);
                } else this.plugin.getUserSQL().getUser(args[0], user -> {
                    if(user != null) {
                        sender.sendMessage(this.plugin.getPrefix() + "§e" + user.getName() + " §7besitzt derzeit §a" + user.getToken() + " " + (user.getToken() == 1 ? "§7Token" : "§7Token§8'§7s") + "§8.");
                    } else sender.sendMessage(this.plugin.getPrefix() + "§cDer Spieler existiert nicht in unserer Datenbank§8!");
                });
            } else if(args.length == 3) {
                // One permission check guards all three subcommands; without the permission the
                // sender gets only a refusal and no lookup is made.
                if(sender.hasPermission("System.Token")) {
                    if(args[0].equalsIgnoreCase("set")) {
                        this.plugin.getUserSQL().getUser(args[1], user -> {
                            if(user != null) {
                                try {
                                    // The amount is parsed inside the callback, after the user was
                                    // found; text that is not a number or lies outside the int
                                    // range lands in the catch below and shows help instead.
                                    final int token = Integer.parseInt(args[2]);
                                    // set accepts 0, so a balance can be cleared, while add and
                                    // remove require at least 1.
                                    if(token >= 0) {
                                        user.setToken(token);

                                        sender.sendMessage(this.plugin.getPrefix() + "§7Du hast §e" + user.getName() + "§8'§es §7Token§8'§7s auf §a" + token + " §7gesetzt§8.");
                                        // The target is told only when online; the sender's
                                        // confirmation is sent either way.
                                        if(user.isOnline()) {
                                            user.getPlayer().sendMessage(this.plugin.getPrefix() + "§7Deine Token§8'§7s wurden auf §a" + token + " §7gesetzt§8.");
                                        }
                                    } else sender.sendMessage(this.plugin.getPrefix() + "§cDie Anzahl darf nicht kleiner als 0 sein§8!");
                                } catch(final NumberFormatException e) {
                                    this.sendHelp(sender);
                                }
                            } else sender.sendMessage(this.plugin.getPrefix() + "§cDer Spieler existiert nicht in unserer Datenbank§8!");
                        });
                    } else if(args[0].equalsIgnoreCase("add")) {
                        this.plugin.getUserSQL().getUser(args[1], user -> {
                            if(user != null) {
                                try {
                                    final int token = Integer.parseInt(args[2]);
                                    if(token > 0) {
                                        user.addToken(token);

                                        sender.sendMessage(this.plugin.getPrefix() + "§7Du hast §e" + user.getName() + " §a" + token + " §7" + (token == 1 ? "Token" : "Token§8'§7s") + " hinzugefügt§8.");
                                        if(user.isOnline()) {
                                            // Both verb and noun switch on the count, so an amount
                                            // of 1 gets singular wording and 2 or more gets
                                            // plural.
                                            user.getPlayer().sendMessage(this.plugin.getPrefix() + "§7Dir " + (token == 1 ? "wurde" : "wurden") + " §a" + token + " §7" + (token == 1 ? "Token" : "Token§8'§7s") + " hinzugefügt§8.");
                                        }
                                    } else sender.sendMessage(this.plugin.getPrefix() + "§cDie Anzahl darf nicht kleiner als 1 sein§8!");
                                } catch(final NumberFormatException e) {
                                    this.sendHelp(sender);
                                }
                            } else sender.sendMessage(this.plugin.getPrefix() + "§cDer Spieler existiert nicht in unserer Datenbank§8!");
                        });
                    } else if(args[0].equalsIgnoreCase("remove")) {
                        this.plugin.getUserSQL().getUser(args[1], user -> {
                            if(user != null) {
                                try {
                                    final int token = Integer.parseInt(args[2]);
                                    if(token > 0) {
                                        // The balance is compared before removal so this command
                                        // does not take a balance below zero; for example, a
                                        // balance of 5 with an amount of 7 is refused, while 5
                                        // with 5 leaves 0.
                                        if(user.getToken() >= token) {
                                            user.removeToken(token);

                                            sender.sendMessage(this.plugin.getPrefix() + "§7Du hast §e" + user.getName() + " §a" + token + " §7" + (token == 1 ? "Token" : "Token§8'§7s") + " entfernt§8.");
                                            if(user.isOnline()) {
                                                user.getPlayer().sendMessage(this.plugin.getPrefix() + "§7Dir " + (token == 1 ? "wurde" : "wurden") + " §a" + token + " §7" + (token == 1 ? "Token" : "Token§8'§7s") + " entfernt§8.");
                                            }
                                        } else sender.sendMessage(this.plugin.getPrefix() + "§cDer Spieler hat nicht genügend §cToken§8'§cs§8!");
                                    } else sender.sendMessage(this.plugin.getPrefix() + "§cDie Anzahl darf nicht kleiner als 1 sein§8!");
                                } catch(final NumberFormatException e) {
                                    this.sendHelp(sender);
                                }
                            } else sender.sendMessage(this.plugin.getPrefix() + "§cDer Spieler existiert nicht in unserer Datenbank§8!");
                        });
                    }
                } else sender.sendMessage(this.plugin.getPrefix() + "§cDu hast dafür keine Berechtigung§8!");
            } else this.sendHelp(sender);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String label, final String[] args) {
        // A new list is built on every call; non-players and argument positions past the second
        // receive it empty, so nothing is suggested.
        final List<String> list = new LinkedList<>();
        if(sender instanceof Player) {
            if(args.length == 1) {
                final String[] array = {"set", "add", "remove"};

                // With nothing typed yet, every option the sender may use is offered unfiltered.
                if(args[0].isEmpty()) {
                    list.add("help");
                    if(sender.hasPermission("System.Token")) {
                        list.addAll(Arrays.asList(array));
                    }
                    for(final Player all : Bukkit.getOnlinePlayers()) {
                        list.add(all.getName());
                    }
                } else {
                    // Matching is a case-insensitive prefix test; typing "Se" with the permission
                    // yields "set" plus each online player whose name starts with "se" in any
                    // case.
                    if("help".toLowerCase().startsWith(args[0].toLowerCase())) {
                        list.add("help");
                    }
                    if(sender.hasPermission("System.Token")) {
                        for(final String line : array) {
                            if(line.toLowerCase().startsWith(args[0].toLowerCase())) {
                                list.add(line);
                            }
                        }
                    }
                    for(final Player all : Bukkit.getOnlinePlayers()) {
                        if(all.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
                            list.add(all.getName());
                        }
                    }
                }
            } else if(args.length == 2) {
                // Player names are suggested for the second argument only after one of the three
                // admin subcommands and only to permission holders.
                if(args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")) {
                    if(sender.hasPermission("System.Token")) {
                        if(args[1].isEmpty()) {
                            for(final Player all : Bukkit.getOnlinePlayers()) {
                                list.add(all.getName());
                            }
                        } else {
                            for(final Player all : Bukkit.getOnlinePlayers()) {
                                if(all.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                                    list.add(all.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Lists the admin lines only to permission holders, matching what onCommand accepts; the
     * prefix-only lines act as blank separators.
     */
    private void sendHelp(final CommandSender sender) {
        sender.sendMessage(this.plugin.getPrefix() + "§8§m------------------------------");
        sender.sendMessage(this.plugin.getPrefix() + "§7/Token");
        sender.sendMessage(this.plugin.getPrefix() + "§7/Token <Player>");
        if(sender.hasPermission("System.Token")) {
            sender.sendMessage(this.plugin.getPrefix() + "");
            sender.sendMessage(this.plugin.getPrefix() + "§7/Token set <Player> <Amount>");
            sender.sendMessage(this.plugin.getPrefix() + "§7/Token add <Player> <Amount>");
            sender.sendMessage(this.plugin.getPrefix() + "§7/Token remove <Player> <Amount>");
        }
        sender.sendMessage(this.plugin.getPrefix() + "");
        sender.sendMessage(this.plugin.getPrefix() + "§7/Token help");
        sender.sendMessage(this.plugin.getPrefix() + "§8§m------------------------------");
    }

    public TokenAPI getPlugin() {
        return this.plugin;
    }

}
