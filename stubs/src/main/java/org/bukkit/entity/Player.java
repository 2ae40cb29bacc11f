// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    UUID getUniqueId();

    boolean isOnline();

    void setDisplayName(String name);

    void setPlayerListName(String name);

    void openInventory(Inventory inventory);

    void closeInventory();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    /** The player who killed this one, or null. */
    Player getKiller();
}
