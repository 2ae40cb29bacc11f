// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

/**
 * A menu as a player sees it open.
 */
public interface InventoryView {

    String getTitle();
}
