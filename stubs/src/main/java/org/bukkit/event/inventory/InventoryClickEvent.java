// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps every value as given, so slot, raw slot and clicked inventory need not agree, unlike
 * Bukkit, which derives the slot and the clicked inventory from the view and the raw slot.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    private final int slot;
    private final int rawSlot;
    private final Inventory clickedInventory;
    private final ItemStack cursor;
    private final ItemStack currentItem;
    private final InventoryAction action;
    private final int hotbarButton;
    private boolean cancelled;

    /**
     * The hotbar button is -1 when no number key was pressed.
     */
    public InventoryClickEvent(HumanEntity whoClicked, int slot, int rawSlot, Inventory clickedInventory, ItemStack cursor,
            ItemStack currentItem, InventoryAction action, int hotbarButton) {
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.clickedInventory = clickedInventory;
        this.cursor = cursor;
        this.currentItem = currentItem;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
