// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.entity;

public interface Entity {
}
