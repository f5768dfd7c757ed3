// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final Map<Integer, ItemStack> newItems;
    private boolean cancelled;

    /**
     * Keyed by raw slot: the item each dragged-over slot will hold.
     */
    public InventoryDragEvent(HumanEntity whoClicked, InventoryView view, Map<Integer, ItemStack> newItems) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.newItems = newItems;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public Set<Integer> getRawSlots() {
        return newItems.keySet();
    }

    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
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
