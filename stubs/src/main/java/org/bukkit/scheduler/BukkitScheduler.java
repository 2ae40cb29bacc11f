// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the server's thread once the current event is done. */
    void runTask(Plugin plugin, Runnable task);
}
