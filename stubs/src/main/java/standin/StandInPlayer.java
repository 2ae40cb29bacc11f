// Stand-in for a Minecraft server: an online player, whose screen is the console.
package standin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * One object for each online session, so a plugin may key maps by it. Names set on the player
 * are printed with their colour codes written as '&amp;' codes.
 */
class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private boolean online = true;
    private String displayName;
    private StandInInventory openMenu;
    private Player killer;

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.displayName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
        server.print("[" + this.name + "] display name: " + name.replace('\u00A7', '&'));
    }

    @Override
    public void setPlayerListName(String name) {
        server.print("[" + this.name + "] list name: " + name.replace('\u00A7', '&'));
    }

    /** Closes the menu that is open, then shows this one. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openMenu = (StandInInventory) inventory;
        server.print("[" + name + "] menu: " + ChatColor.stripColor(openMenu.getTitle()));
        for (String slot : openMenu.describeSlots()) {
            server.print("[" + name + "]   " + slot);
        }
    }

    @Override
    public void closeInventory() {
        if (openMenu != null) {
            StandInInventory closing = openMenu;
            openMenu = null;
            server.callEvent(new InventoryCloseEvent(this, closing));
            server.print("[" + name + "] menu closed");
        }
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    /** Sounds are not shown on the console. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    String getDisplayName() {
        return displayName;
    }

    StandInInventory getOpenInventory() {
        return openMenu;
    }

    void setKiller(Player killer) {
        this.killer = killer;
    }

    void setOffline() {
        online = false;
    }
}
