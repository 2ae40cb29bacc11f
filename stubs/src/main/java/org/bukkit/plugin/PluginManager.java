// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Each @EventHandler method of the listener receives the events of its parameter type. */
    void registerEvents(Listener listener, Plugin plugin);
}
