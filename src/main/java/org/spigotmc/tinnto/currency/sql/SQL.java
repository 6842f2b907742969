/*
 * Contracts for database-backed stores with a lifecycle plus per-UUID loading and saving.
 */
package org.spigotmc.tinnto.currency.sql;

import java.util.UUID;

import org.spigotmc.tinnto.currency.handler.database.callback.DatabaseCallback;

public interface SQL {

	void open();

	void close();
	
	interface Loadable<T> {
		
		void load(UUID uuid, DatabaseCallback<T> callback);
		
		void save(UUID uuid);
	}
}
