// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.event;

/**
 * Handlers run from the first constant to the last, so HIGHEST sees what the others did.
 */
public enum EventPriority {
    NORMAL, HIGH, HIGHEST
}
