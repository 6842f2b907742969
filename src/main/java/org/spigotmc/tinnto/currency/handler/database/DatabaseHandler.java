package org.spigotmc.tinnto.currency.handler.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.spigotmc.tinnto.currency.main.TokenAPI;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Pools connections to jdbc:mysql://host:port/database. Every caller of getConnection gets a
 * connection of its own and closes it when done, which hands it back to the pool.
 */
public class DatabaseHandler {

    private final TokenAPI plugin;
    private final String host;
    private final String database;
    private final int port;
    private final String username;
    private final String password;
    private HikariDataSource dataSource;

    public DatabaseHandler(final TokenAPI plugin, final String host, final String database, final int port, final String username, final String password) {
        this.plugin = plugin;
        this.host = host;
        this.database = database;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /**
     * An unreachable database or wrong credentials are printed, and checkConnection stays false.
     */
    public void openConnection() {
        final HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mysql://" + this.host + ":" + this.port + "/" + this.database);
        config.setUsername(this.username);
        config.setPassword(this.password);
        try {
            this.dataSource = new HikariDataSource(config);
        } catch(final RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * True while the pool is open and hands out a working connection.
     */
    public boolean checkConnection() {
        if(this.dataSource == null || this.dataSource.isClosed()) return false;
        try(final Connection connection = this.dataSource.getConnection()) {
            return true;
        } catch(final SQLException exception) {
            return false;
        }
    }

    /**
     * A connection of the caller's own, or null when none can be had.
     */
    public Connection getConnection() {
        try {
            return this.dataSource.getConnection();
        } catch(final SQLException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void closeConnection() {
        if(this.dataSource != null) this.dataSource.close();
    }

    public TokenAPI getPlugin() {
        return this.plugin;
    }

}
