/* Stand-in for the Bukkit server API: only what TokenAPI and its tests call. */
package org.bukkit.event;

public abstract class Event {
}
