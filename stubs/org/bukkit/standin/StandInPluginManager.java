/* Stand-in for a Bukkit server's plugin manager: hands fired events to registered listeners. */
package org.bukkit.standin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

final class StandInPluginManager implements PluginManager {

	private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	/** Every public @EventHandler method of the listener that takes one event. */
	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (final Method method : listener.getClass().getMethods()) {
			final EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, method, annotation.priority()));
			}
		}
	}

	/** Reaches every handler for the event's type, from LOWEST to MONITOR priority. */
	@Override
	public void callEvent(Event event) {
		handlers.stream().filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
				.sorted(Comparator.comparing(Handler::priority)).forEach(handler -> {
					try {
						handler.method().invoke(handler.listener(), event);
					} catch (ReflectiveOperationException exception) {
						exception.printStackTrace();
					}
				});
	}

	void unregisterAll(Plugin plugin) {
		handlers.removeIf(handler -> handler.plugin() == plugin);
	}
}
