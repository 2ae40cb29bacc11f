// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of the menu a player has open.
 */
public class InventoryClickEvent extends Event {

    private final HumanEntity who;
    private final InventoryView view;
    private final int slot;
    private final ClickType click;
    private final ItemStack current;

    public InventoryClickEvent(HumanEntity who, InventoryView view, int slot, ClickType click, ItemStack current) {
        this.who = who;
        this.view = view;
        this.slot = slot;
        this.click = click;
        this.current = current;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public InventoryView getView() {
        return view;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    /** The item in the clicked slot, or null for an empty one. */
    public ItemStack getCurrentItem() {
        return current;
    }
}
