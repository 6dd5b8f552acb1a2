// Stand-in for the Paper API (org.bukkit.plugin.PluginManager).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * Fewer methods than Paper's PluginManager.
 */
public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
    boolean isPluginEnabled(String name);
    void callEvent(Event event);
    Plugin[] getPlugins();
}
