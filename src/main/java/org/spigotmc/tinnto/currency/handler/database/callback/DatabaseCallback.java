/*
 * Single-method callback that receives the result of a database operation.
 */
package org.spigotmc.tinnto.currency.handler.database.callback;

@FunctionalInterface
public interface DatabaseCallback<T> {

    void run(T result);

}
