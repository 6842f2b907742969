/*
 * Executes one parameterised SQL statement that changes data, following the same flow as the query
 * runner but without a callback. It checks the handler's connection, binds the parameters,
 * executes, and then closes the statement and connection, either inline or in a Bukkit async task.
 * If the connection check fails, nothing runs. Errors are only printed and the affected row count
 * is not returned, so the caller receives no result.
 */
package org.spigotmc.tinnto.currency.handler.database.runnable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.spigotmc.tinnto.currency.handler.database.DatabaseHandler;
import org.spigotmc.tinnto.currency.main.TokenAPI;

public class UpdateRunnable implements Runnable {

    private final TokenAPI plugin;
    private final String syntax;
    private final boolean asynchronously;
    /**
     * Bound in order to the placeholders, element 0 to index 1; null or empty binds nothing.
     */
    private final Object[] parameter;
    /**
     * Remains null until run prepares a statement.
     */
    private PreparedStatement statement;

    public UpdateRunnable(final TokenAPI plugin, final String syntax, final boolean asynchronously, final Object[] parameter) {
        this.plugin = plugin;
        this.syntax = syntax;
        this.asynchronously = asynchronously;
        this.parameter = parameter;
        this.statement = null;
    }

    @Override
    public void run() {
        final DatabaseHandler databaseHandler = this.plugin.getDatabaseHandler();
        if(databaseHandler.checkConnection()) {
            final Connection connection = databaseHandler.getConnection();
            // The async branch queues the work and returns immediately, so the update may not have
            // happened yet when run returns.
            if(this.asynchronously) {
                Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
                    try {
                        this.statement = connection.prepareStatement(this.syntax);
                        if(this.parameter != null && this.parameter.length != 0) {
                            for(int i = 0; i < this.parameter.length; i++) {
                                this.statement.setObject(i + 1, this.parameter[i]);
                            }
                        }
                        // The row count returned by executeUpdate is discarded.
                        this.statement.executeUpdate();
                        this.statement.close();
                    } catch(final SQLException exception) {
                        // An SQL error is printed and the remaining steps of the try are skipped.
                        exception.printStackTrace();
                    } finally {
                        // The connection is closed in every case, after success or failure.
                        try {
                            connection.close();
                        } catch(final SQLException exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } else {
                // The synchronous branch finishes the update before run returns.
                try {
                    this.statement = connection.prepareStatement(this.syntax);
                    if(this.parameter != null && this.parameter.length != 0) {
                        for(int i = 0; i < this.parameter.length; i++) {
                            this.statement.setObject(i + 1, this.parameter[i]);
                        }
                    }
                    this.statement.executeUpdate();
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
