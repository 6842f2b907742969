/*
 * Runs one parameterised SQL query on the plugin's database connection and passes the ResultSet to
 * a callback. This happens either inline on the calling thread or in an async task from the Bukkit
 * scheduler. run first asks the database handler to check the connection and does nothing when
 * that check fails, so the callback is then not called. The prepared statement is kept in a field
 * so getStatement can expose it after a run.
 */
package org.spigotmc.tinnto.currency.handler.database.runnable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.spigotmc.tinnto.currency.handler.database.DatabaseHandler;
import org.spigotmc.tinnto.currency.handler.database.callback.DatabaseCallback;
import org.spigotmc.tinnto.currency.main.TokenAPI;

public class QueryRunnable implements Runnable {

    private final TokenAPI plugin;
    private final String syntax;
    private final boolean asynchronously;
    private final DatabaseCallback<ResultSet> callback;
    /**
     * Values bound to the placeholders in order: element 0 goes to the first "?" because JDBC
     * indices start at 1; null or empty means nothing is bound.
     */
    private final Object[] parameter;
    /**
     * Set only when run executes the query, so getStatement returns null before that.
     */
    private PreparedStatement statement;

    public QueryRunnable(final TokenAPI plugin, final String syntax, final boolean asynchronously, final DatabaseCallback<ResultSet> callback, final Object[] parameter) {
        this.plugin = plugin;
        this.syntax = syntax;
        this.asynchronously = asynchronously;
        this.callback = callback;
        this.parameter = parameter;
        this.statement = null;
    }

    @Override
    public void run() {
        final DatabaseHandler databaseHandler = this.plugin.getDatabaseHandler();
        if(databaseHandler.checkConnection()) {
            final Connection connection = databaseHandler.getConnection();
            // In async mode run returns at once and the query and callback happen later on a
            // scheduler worker thread; the connection is still obtained on the calling thread
            // before the task is queued.
            if(this.asynchronously) {
                Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
                    try {
                        this.statement = connection.prepareStatement(this.syntax);
                        if(this.parameter != null && this.parameter.length != 0) {
                            for(int i = 0; i < this.parameter.length; i++) {
                                this.statement.setObject(i + 1, this.parameter[i]);
                            }
                        }
                        // The callback must read everything it needs before returning, because
                        // closing the statement next also closes its ResultSet.
                        this.callback.run(this.statement.executeQuery());
                        this.statement.close();
                    } catch(final SQLException exception) {
                        // On an SQL error the stack trace is printed and the callback is skipped.
                        exception.printStackTrace();
                    } finally {
                        try {
                            // The connection is closed after every run, whether the query
                            // succeeded or threw.
                            connection.close();
                        } catch(final SQLException exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } else {
                // Same steps as the async branch but on the caller's thread, so the callback has
                // finished by the time run returns.
                try {
                    this.statement = connection.prepareStatement(this.syntax);
                    if(this.parameter != null && this.parameter.length != 0) {
                        for(int i = 0; i < this.parameter.length; i++) {
                            this.statement.setObject(i + 1, this.parameter[i]);
                        }
                    }
                    this.callback.run(this.statement.executeQuery());
                    this.statement.close();
                } catch(final SQLException exception) {
                    exception.printStackTrace();
                } finally {
                    try {
                        connection.close();
                    } catch(final SQLException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    public TokenAPI getPlugin() {
        return this.plugin;
    }

    public String getSyntax() {
        return this.syntax;
    }

    public boolean isAsynchronously() {
        return this.asynchronously;
    }

    public Object[] getParameter() {
        return this.parameter;
    }

    public PreparedStatement getStatement() {
        return this.statement;
    }

}
