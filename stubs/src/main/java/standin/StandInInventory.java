// Stand-in for a Minecraft server: a menu of item slots with a title.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The menu and, once open, the view of it: the stand-in shows each menu to one player.
 */
class StandInInventory implements Inventory, InventoryView {

    private final ItemStack[] items;
    private final String title;

    StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * A line for each slot that holds more than a blank pane: slot, material, name, then the lore
     * lines that are not empty, without colour codes.
     */
    List<String> describeSlots() {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) {
                continue;
            }
            ItemMeta meta = items[slot].getItemMeta();
            String name = meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : "";
            List<String> lore = new ArrayList<>();
            if (meta.getLore() != null) {
                for (String line : meta.getLore()) {
                    if (!ChatColor.stripColor(line).isBlank()) {
                        lore.add(ChatColor.stripColor(line));
                    }
                }
            }
            if (!name.isBlank() || !lore.isEmpty()) {
                lines.add(slot + " " + items[slot].getType() + " \"" + name + "\"" + (lore.isEmpty() ? "" : ": " + String.join(" | ", lore)));
            }
        }
        return lines;
    }
}
