// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit;

/**
 * Where a player stands. The stand-in has no world, so a location carries nothing.
 */
public final class Location {
}
