// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.event;

/**
 * Something that happened on the server. The cancelled state is read by the server only for the
 * events it lets a listener stop: chat, damage and inventory clicks.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
