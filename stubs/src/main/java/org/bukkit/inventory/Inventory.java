// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    /** The item in the slot, or null for an empty one. */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
